/*
 * Deserialized deal data with getters only. Nothing here interprets the fields, so target type,
 * filter and discount type are read and acted on by callers.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A discount of a vendor (vendor_id 0: of several vendors, matched by its filter tag). Its target
 * is what a tap opens: "menu", "menucategory", "product" or "productvariation" with that id.
 */
public class Deal implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Kept as the raw string from the response; no date parsing happens here.
     */
    @SerializedName("end_date")
    private String endDate;
    /**
     * Reads 0 both for a multi-vendor deal and when the key is absent.
     */
    @SerializedName("vendor_id")
    private int vendorId;
    @SerializedName("target_type")
    private String targetType;
    /**
     * Read together with targetType; 0 when absent.
     */
    @SerializedName("target_id")
    private int targetId;
    @SerializedName("filter")
    private String filter;
    /**
     * Tells how discountAmount applies; its values are not checked here.
     */
    @SerializedName("discount_type")
    private String discountType;
    @SerializedName("discount_amount")
    private double discountAmount;
    /**
     * 0 when the response omits it.
     */
    @SerializedName("minimum_order_value")
    private double minimumOrderValue;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getTargetType() {
        return targetType;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getFilter() {
        return filter;
    }

    public String getDiscountType() {
        return discountType;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getMinimumOrderValue() {
        return minimumOrderValue;
    }
}
