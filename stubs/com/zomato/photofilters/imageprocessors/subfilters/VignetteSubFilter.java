// Stands in for the photo filters library's VignetteSubFilter: darkens the picture towards its
// edges, by up to alpha/255 at the corners, growing with the square of the distance from the centre.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubFilter implements SubFilter {
    private final int alpha;

    public VignetteSubFilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    public Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        float cx = width / 2f;
        float cy = height / 2f;
        float corner = cx * cx + cy * cy;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float dx = i % width + 0.5f - cx;
            float dy = i / width + 0.5f - cy;
            float keep = 1f - alpha / 255f * (dx * dx + dy * dy) / corner;
            pixels[i] = Color.argb(Color.alpha(p), SubFilter.clamp(Color.red(p) * keep), SubFilter.clamp(Color.green(p) * keep), SubFilter.clamp(Color.blue(p) * keep));
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }
}
