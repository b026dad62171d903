package com.telbetro.lyricalvideomaker.StickerClass;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable shown as a sticker. The sticker's size is the drawable's intrinsic size.
 */
public class StickerItem extends Sticker {
    private Drawable drawable;
    private final Rect drawableRect;

    public StickerItem(Drawable drawable) {
        this.drawable = drawable;
        this.drawableRect = new Rect(0, 0, this.getWidth(), this.getHeight());
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(this.getMatrix());
        this.drawable.setBounds(this.drawableRect);
        this.drawable.draw(canvas);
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

    /**
     * The rect follows the new intrinsic size.
     */
    public StickerItem setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.drawableRect.set(0, 0, this.getWidth(), this.getHeight());
        return this;
    }
}
