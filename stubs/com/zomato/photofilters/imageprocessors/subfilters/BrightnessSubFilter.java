// Stands in for the photo filters library's BrightnessSubFilter: adds the brightness to each
// colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    public int filterPixel(int p, int x, int y, int width, int height) {
        return Color.argb(Color.alpha(p), SubFilter.clamp(Color.red(p) + brightness), SubFilter.clamp(Color.green(p) + brightness), SubFilter.clamp(Color.blue(p) + brightness));
    }
}
