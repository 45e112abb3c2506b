/*
 * The Gson target for the metadata response. The JSON vendors array becomes a list of
 * MetaDataParent, while aggregations and filters stay as raw JsonElement trees whose shape is read
 * elsewhere. Any absent part reads as null.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.data.models.vendors.MetaDataParent;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Metadata of an area's vendors (per vendor id), with the aggregations and filters of the list.
 */
public class VendorsMetadataResponse {
    @SerializedName("vendors")
    private ArrayList<MetaDataParent> vendorsMetadata;
    private JsonElement aggregations;
    private JsonElement filters;

    public ArrayList<MetaDataParent> getVendorsMetadata() {
        return vendorsMetadata;
    }

    public JsonElement getAggregations() {
        return aggregations;
    }

    public JsonElement getFilters() {
        return filters;
    }
}
