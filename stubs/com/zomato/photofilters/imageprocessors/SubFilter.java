// Stands in for the photo filters library's SubFilter: one processing step of a Filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /**
     * Writes into the given mutable bitmap and returns it.
     */
    Bitmap process(Bitmap inputImage);

    static int clamp(float value) {
        return value < 0f ? 0 : value > 255f ? 255 : (int) value;
    }
}
