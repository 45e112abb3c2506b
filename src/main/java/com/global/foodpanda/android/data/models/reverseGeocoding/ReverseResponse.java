/*
 * Adds the area chain to City's fields; getAreaReverse returns the root node, or null when the
 * data has no area.
 */
package com.global.foodpanda.android.data.models.reverseGeocoding;

import com.global.foodpanda.android.data.models.City;

/**
 * Reverse geocoding result: the city at a location, with the area chain found there.
 */
public class ReverseResponse extends City {
    private AreaReverse area;

    public AreaReverse getAreaReverse() {
        return area;
    }
}
