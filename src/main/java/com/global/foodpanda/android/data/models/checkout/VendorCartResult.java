/*
 * The calculated cart of one vendor. The amount still missing to reach the minimum order is parsed
 * once and then copied by onParsed into three transient fields. These let callers read the amount
 * under any of those names. The constructors build carts locally: one holds only the vendor id,
 * the other holds only the missing amount.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.utils.ParsedModel;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The calculated cart of one vendor: its lines, total and how much is missing to the minimum
 * order (read under several names).
 */
@JsonAdapter(ParsedModel.Factory.class)
public class VendorCartResult implements Serializable, ParsedModel {
    @SerializedName("vendor_id")
    public int vendorId;
    @SerializedName("total_value")
    public double total;
    /**
     * The amount by which the cart falls short of the vendor's minimum order, as sent by the
     * server.
     */
    @SerializedName("difference_to_minimum")
    public double amountBelowMinimum;
    @SerializedName("products")
    public ArrayList<VendorCartProductResult> products = new ArrayList<>();
    /**
     * Transient, so Gson leaves them out. They hold the value of amountBelowMinimum only after
     * onParsed has run.
     */
    public transient double missingAmountToMinimum, missingForMinimum, underMinimumAmount;

    /** The empty cart of a vendor, before anything is calculated. */
    public VendorCartResult(int vendorId) {
        // onParsed is not called here. All three copies stay 0, the same as amountBelowMinimum.
        this.vendorId = vendorId;
    }

    /** An empty cart lacking the whole minimum order. */
    public VendorCartResult(double minimumOrder) {
        amountBelowMinimum = minimumOrder;
        // For example, a minimumOrder of 15 makes amountBelowMinimum and all three copies 15.
        onParsed();
    }

    @Override
    public void onParsed() {
        missingAmountToMinimum = missingForMinimum = underMinimumAmount = amountBelowMinimum;
    }
}
