// Stands in for the photo filters library's Filter: runs its sub filters in order on one bitmap.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<SubFilter>();

    public void addSubFilter(SubFilter subFilter) {
        this.subFilters.add(subFilter);
    }

    /**
     * The bitmap must be mutable: the pixels are changed in place and the same bitmap is returned.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        for (SubFilter subFilter : this.subFilters) {
            inputImage = subFilter.process(inputImage);
        }
        return inputImage;
    }
}
