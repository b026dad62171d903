// Stands in for the photo filters library's ContrastSubFilter: scales each colour channel around
// mid-grey (1 leaves the picture as it is).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    public int filterPixel(int p, int x, int y, int width, int height) {
        return Color.argb(Color.alpha(p), SubFilter.clamp((Color.red(p) - 128) * contrast + 128), SubFilter.clamp((Color.green(p) - 128) * contrast + 128), SubFilter.clamp((Color.blue(p) - 128) * contrast + 128));
    }
}
