// Stands in for the photo filters library's VignetteSubFilter: darkens the picture towards its
// edges, by up to alpha/255 at the corners, growing with the square of the distance from the centre.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubFilter implements SubFilter {
    private final int alpha;

    public VignetteSubFilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    public int filterPixel(int p, int x, int y, int width, int height) {
        float cx = width / 2f;
        float cy = height / 2f;
        float dx = x + 0.5f - cx;
        float dy = y + 0.5f - cy;
        float keep = 1f - alpha / 255f * (dx * dx + dy * dy) / (cx * cx + cy * cy);
        return Color.argb(Color.alpha(p), SubFilter.clamp(Color.red(p) * keep), SubFilter.clamp(Color.green(p) * keep), SubFilter.clamp(Color.blue(p) * keep));
    }
}
