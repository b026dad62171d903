/*
 * Draws text over a background Drawable whose intrinsic size is the sticker size. Only autoFitText
 * builds the StaticLayout, shrinking the font to fit the text rect and ellipsizing overflow.
 * Because draw reads that layout, autoFitText must run after the text is set and before the first
 * draw. Setters change the text, alignment, paint or drawable without rebuilding the layout.
 */
package com.telbetro.lyricalvideomaker.StickerClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.telbetro.lyricalvideomaker.R;

public class TextSticker extends Sticker {
    private final TextPaint textPaint;
    private final Rect textRect;
    private final Context context;
    private float minTextSize;
    private float maxTextSize;
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;
    private String text;
    private Layout.Alignment alignment;
    private Drawable drawable;
    private final Rect drawableRect;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this(context, null);
    }

    /**
     * A null drawable falls back to the textsticker_bg resource, whose intrinsic size sets both
     * rects.
     */
    public TextSticker(Context context, Drawable drawable) {
        this.lineSpacingMultiplier = 1f;
        this.lineSpacingExtra = 0f;
        this.context = context;
        this.drawable = drawable;
        if(drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.textsticker_bg);
        }

        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.drawableRect = new Rect(0, 0, this.getWidth(), this.getHeight());
        this.textRect = new Rect(0, 0, this.getWidth(), this.getHeight());
        // Size range for autoFitText; at a scaledDensity of 2, 6sp and 32sp become 12px and 64px.
        this.minTextSize = this.spToPx(6f);
        this.maxTextSize = this.spToPx(32f);
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.textPaint.setTextSize(this.maxTextSize);
    }

    private float spToPx(float sp) {
        return sp * this.context.getResources().getDisplayMetrics().scaledDensity;
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public TextSticker setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTextColor(int color) {
        this.textPaint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        return this;
    }

    /**
     * Background and text are each drawn under their own save, concat and restore, so neither
     * leaks a transform. The text is centred vertically with integer halves: a 200px-high sticker
     * with an 81px layout is translated down 100 - 40 = 60px.
     */
    public void draw(Canvas canvas) {
        Matrix matrix = this.getMatrix();
        canvas.save();
        canvas.concat(matrix);
        if(this.drawable != null) {
            this.drawable.setBounds(this.drawableRect);
            this.drawable.draw(canvas);
        }

        canvas.restore();
        canvas.save();
        canvas.concat(matrix);
        // A full-width text rect is drawn from the origin; a narrower one offsets the text by its
        // left and top.
        if(this.textRect.width() == this.getWidth()) {
            canvas.translate(0f, this.getHeight() / 2 - this.layout.getHeight() / 2);
        }
        else {
            canvas.translate(this.textRect.left, this.textRect.top + this.textRect.height() / 2 - this.layout.getHeight() / 2);
        }

        this.layout.draw(canvas);
        canvas.restore();
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    public int getWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    public String getText() {
        return this.text;
    }

    /**
     * Leaves textPaint at textSize as a side effect; autoFitText resets it once the final size is
     * known.
     */
    protected int measureTextHeight(CharSequence source, int availableWidth, float textSize) {
        this.textPaint.setTextSize(textSize);
        return new StaticLayout(source, this.textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, true).getHeight();
    }

    // Shrinks the text size until it fits the text rect; ellipsizes if even the minimum size is too large.
    public TextSticker autoFitText() {
        int availableHeight = this.textRect.height();
        int availableWidth = this.textRect.width();
        CharSequence source = this.getText();
        if(source != null && source.length() > 0 && availableHeight > 0 && availableWidth > 0 && this.maxTextSize > 0f) {
            float textSize = this.maxTextSize;
            int measuredHeight;
            // Steps down 2px per try, clamped to the minimum. From 64px with a 12px floor it tries
            // 64, 62, ..., 12, and a size of 13 drops straight to 12, so the equality test below
            // can match exactly.
            for(measuredHeight = this.measureTextHeight(source, availableWidth, textSize); measuredHeight > availableHeight && textSize > this.minTextSize; measuredHeight = this.measureTextHeight(source, availableWidth, textSize)) {
                textSize = Math.max(textSize - 2f, this.minTextSize);
            }

            if(textSize == this.minTextSize && measuredHeight > availableHeight) {
                TextPaint paint = new TextPaint(this.textPaint);
                paint.setTextSize(textSize);
                StaticLayout staticLayout = new StaticLayout(source, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
                if(staticLayout.getLineCount() > 0) {
                    // The line above the one at the bottom edge is treated as the last that fits.
                    // If the box is shorter than the first line this gives -1 and the text is left
                    // untruncated.
                    int lastLine = staticLayout.getLineForVertical(availableHeight) - 1;
                    if(lastLine >= 0) {
                        int lineStart = staticLayout.getLineStart(lastLine);
                        int lineEnd = staticLayout.getLineEnd(lastLine);
                        float lineWidth = staticLayout.getLineWidth(lastLine);
                        float ellipsisWidth = paint.measureText("\u2026");
                        // Drops characters from the end of that line until the line plus the
                        // ellipsis fits the width. The stored text is then replaced, so getText
                        // afterwards returns the shortened string.
                        while(availableWidth < lineWidth + ellipsisWidth) {
                            --lineEnd;
                            lineWidth = paint.measureText(source.subSequence(lineStart, lineEnd + 1).toString());
                        }

                        this.setText(source.subSequence(0, lineEnd) + "\u2026");
                    }
                }
            }

            this.textPaint.setTextSize(textSize);
            // Built with the caller's alignment and the current, possibly shortened, text. When
            // the early checks fail, the previous layout, or none, is kept.
            this.layout = new StaticLayout(this.text, this.textPaint, this.textRect.width(), this.alignment, this.lineSpacingMultiplier, this.lineSpacingExtra, true);
            return this;
        }

        return this;
    }

    /**
     * Both rects follow the new intrinsic size, but the layout keeps its old width until
     * autoFitText runs again.
     */
    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.drawableRect.set(0, 0, this.getWidth(), this.getHeight());
        this.textRect.set(0, 0, this.getWidth(), this.getHeight());
        return this;
    }
}
