/*
 * A recursive node: following getChild until it returns null walks from the outer area to the
 * innermost area found.
 */
package com.global.foodpanda.android.data.models.reverseGeocoding;

import com.global.foodpanda.android.data.models.Area;

/**
 * An area found at a location, with the area inside it (child) when there is one.
 */
public class AreaReverse {
    private Area area;
    private AreaReverse child;

    public Area getArea() {
        return area;
    }

    public AreaReverse getChild() {
        return child;
    }
}
