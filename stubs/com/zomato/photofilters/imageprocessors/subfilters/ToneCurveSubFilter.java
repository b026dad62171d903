// Stands in for the photo filters library's ToneCurveSubFilter: maps channels through curves drawn
// straight between the given points (0..255). The rgb curve applies to all three channels, then each
// channel's own curve; a null curve leaves its channels as they are.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubFilter implements SubFilter {
    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        this.rgbCurve = curve(rgbKnots);
        this.redCurve = curve(redKnots);
        this.greenCurve = curve(greenKnots);
        this.blueCurve = curve(blueKnots);
    }

    // Lookup table for the points, which are in increasing x; before the first and after the last
    // point the curve stays level.
    private static int[] curve(Point[] knots) {
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            if (knots == null) {
                table[x] = x;
                continue;
            }
            int k = 0;
            while (k < knots.length - 1 && knots[k + 1].x < x) {
                k++;
            }
            Point a = knots[k];
            Point b = knots[Math.min(k + 1, knots.length - 1)];
            float t = b.x == a.x ? 0f : Math.max(0f, Math.min(1f, (x - a.x) / (b.x - a.x)));
            table[x] = SubFilter.clamp(a.y + (b.y - a.y) * t + 0.5f);
        }
        return table;
    }

    public int filterPixel(int p, int x, int y, int width, int height) {
        return Color.argb(Color.alpha(p), redCurve[rgbCurve[Color.red(p)]], greenCurve[rgbCurve[Color.green(p)]], blueCurve[rgbCurve[Color.blue(p)]]);
    }
}
