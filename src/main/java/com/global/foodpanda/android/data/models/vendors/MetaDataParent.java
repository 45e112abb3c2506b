/*
 * Pairs one vendor's metadata with the vendor id it belongs to, as one element of a metadata
 * response.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

public class MetaDataParent {
    @SerializedName("vendor_id")
    private int vendorId;
    @SerializedName("metadata")
    private MetaData metadata;

    public int getVendorId() {
        return vendorId;
    }

    public MetaData getMetadata() {
        return metadata;
    }
}
