// Stands in for the photo filters library's ColorOverlaySubFilter: adds depth times the colour
// factor to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int filterPixel(int p, int x, int y, int width, int height) {
        return Color.argb(Color.alpha(p), SubFilter.clamp(Color.red(p) + depth * red), SubFilter.clamp(Color.green(p) + depth * green), SubFilter.clamp(Color.blue(p) + depth * blue));
    }
}
