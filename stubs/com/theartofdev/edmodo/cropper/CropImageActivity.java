// Stands in for the image cropper library's CropImageActivity: shows the picture with the centred
// 80% marked as the crop area; "Crop" writes that area to a JPEG in the cache dir and returns it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE) != null) {
            setTitle(getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE));
        }
        try {
            InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
            this.bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (this.bitmap == null) {
                throw new IOException("Not a picture");
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        final boolean guidelines = getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES) == CropImageView.Guidelines.ON;
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(3f);
        ImageView imageView = new ImageView(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The frame sits on the picture as shown, 10% in from each side.
                RectF frame = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
                getImageMatrix().mapRect(frame);
                frame.inset(frame.width() / 10f, frame.height() / 10f);
                canvas.drawRect(frame, paint);
                if (guidelines) {
                    for (int i = 1; i < 3; i++) {
                        canvas.drawLine(frame.left + frame.width() * i / 3f, frame.top, frame.left + frame.width() * i / 3f, frame.bottom, paint);
                        canvas.drawLine(frame.left, frame.top + frame.height() * i / 3f, frame.right, frame.top + frame.height() * i / 3f, paint);
                    }
                }
            }
        };
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(this.bitmap);
        Button button = new Button(this);
        button.setText("Crop");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * The crop area in this stub is always the centred 80% of the picture, for example 800 by 600
     * pixels from (100, 60) in a 1000 by 720 picture, whereas the library's screen lets the user
     * move and resize the crop window before cropping.
     */
    private void crop() {
        int left = this.bitmap.getWidth() / 10;
        int top = this.bitmap.getHeight() / 10;
        Bitmap cropped = Bitmap.createBitmap(this.bitmap, left, top, this.bitmap.getWidth() - 2 * left, this.bitmap.getHeight() - 2 * top);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
