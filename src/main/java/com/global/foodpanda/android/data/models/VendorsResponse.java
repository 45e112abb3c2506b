/*
 * The Gson target for a vendor list, with the banner and labels from the same response. The vendor
 * list starts empty, so it is not null when the JSON has no vendors key. aggregations and filters
 * have setters but no getters here, so they can also be filled after parsing from another
 * response's JsonElement values.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.data.models.vendors.Banner;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The vendors of an area, with the list's banner and labels, and the filter aggregations and
 * filters that the metadata call adds.
 */
public class VendorsResponse {
    private ArrayList<Vendor> vendors = new ArrayList<Vendor>();
    private Banner banner;
    /** Label texts of the list by label key. */
    private HashMap<String, String> labels;
    private JsonElement aggregations;
    private JsonElement filters;

    public ArrayList<Vendor> getVendors() {
        return vendors;
    }

    public Banner getBanner() {
        return banner;
    }

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public void setAggregations(JsonElement aggregations) {
        this.aggregations = aggregations;
    }

    public void setFilters(JsonElement filters) {
        this.filters = filters;
    }
}
