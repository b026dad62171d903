// Stands in for the photo filters library's SubFilter: one processing step of a Filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /**
     * The new colour of the pixel at (x, y) of a width by height picture.
     */
    int filterPixel(int pixel, int x, int y, int width, int height);

    /**
     * Writes into the given mutable bitmap and returns it.
     */
    default Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filterPixel(pixels[i], i % width, i / width, width, height);
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    static int clamp(float value) {
        return value < 0f ? 0 : value > 255f ? 255 : (int) value;
    }
}
