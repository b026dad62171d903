// Stands in for the photo filters library's SaturationSubfilter: scales each colour channel away
// from the pixel's luminance (0 gives grey, 1 leaves it as it is).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    public int filterPixel(int p, int x, int y, int width, int height) {
        float grey = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
        return Color.argb(Color.alpha(p), SubFilter.clamp(grey + (Color.red(p) - grey) * level), SubFilter.clamp(grey + (Color.green(p) - grey) * level), SubFilter.clamp(grey + (Color.blue(p) - grey) * level));
    }
}
