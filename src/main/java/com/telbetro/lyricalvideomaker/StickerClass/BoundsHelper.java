/*
 * Fills a caller-supplied RectF with the axis-aligned bounding box of a flat x,y array, rounding
 * each coordinate to one decimal place first, so 12.345 becomes 12.3.
 */
package com.telbetro.lyricalvideomaker.StickerClass;

import android.graphics.RectF;

class BoundsHelper {
    BoundsHelper() {
    }

    public static void computeBounds(RectF rect, float[] points) {
        // Inverted infinities let the first pair of values set every edge.
        rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for(int index = 1; index < points.length; index += 2) {
            // coordinates are rounded to one decimal place
            float x = Math.round(points[index - 1] * 10f) / 10f;
            float y = Math.round(points[index] * 10f) / 10f;
            rect.left = Math.min(x, rect.left);
            rect.top = Math.min(y, rect.top);
            rect.right = Math.max(x, rect.right);
            rect.bottom = Math.max(y, rect.bottom);
        }

        rect.sort();
    }
}
