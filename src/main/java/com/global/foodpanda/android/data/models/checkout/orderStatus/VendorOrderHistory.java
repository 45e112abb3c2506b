/*
 * The vendor of an order as the order history describes it, filled by Gson. It can also be built
 * from a Vendor. It is passed between screens as a GsonParcelable.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

/**
 * The vendor of an order as the order history tells it.
 */
public class VendorOrderHistory extends GsonParcelable {
    /**
     * The Parcelable creator, built from the class.
     */
    public static final Creator<VendorOrderHistory> CREATOR = new GsonCreator<>(VendorOrderHistory.class);

    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("logo")
    public String logoUrl;

    /**
     * Copies the four shown fields from the given Vendor, which must not be null.
     */
    public VendorOrderHistory(Vendor vendor) {
        this.id = vendor.id;
        this.code = vendor.code;
        this.name = vendor.name;
        this.logoUrl = vendor.logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
