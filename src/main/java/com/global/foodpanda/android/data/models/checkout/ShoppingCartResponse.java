/*
 * Holds the server-priced cart and copies several parsed values into transient fields, so callers
 * can read each value under more than one name. Gson fills the serialized fields, and
 * ParsedModel.Factory then calls onParsed, which copies those values into the transient fields.
 * The two constructors build an answer locally, with no JSON. They set only the values they know
 * and call onParsed themselves, so the copies match what they set. As a GsonParcelable with a
 * GsonCreator, the object can be passed in a Parcel.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.global.foodpanda.android.utils.ParsedModel;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of /orders/calculate: the cart priced by the server. Some values are read under several
 * names; those are filled from the parsed one.
 */
@JsonAdapter(ParsedModel.Factory.class)
public class ShoppingCartResponse extends GsonParcelable implements ParsedModel {
    /**
     * The Parcelable creator that Android needs. It is built from the class, so unparcelling
     * rebuilds a ShoppingCartResponse.
     */
    public static final Creator<ShoppingCartResponse> CREATOR = new GsonCreator<>(ShoppingCartResponse.class);

    @SerializedName("vendor_cart")
    public ArrayList<VendorCartResult> vendorCarts = new ArrayList<>();
    @SerializedName("vouchers")
    public ArrayList<Voucher> vouchers;
    @SerializedName("voucher_messages")
    public ArrayList<String> voucherMessages;
    @SerializedName("subtotal")
    public double subtotal;
    @SerializedName("discount")
    public double discount;
    @SerializedName("delivery_fee")
    public Double deliveryFee;
    @SerializedName("service_fee")
    public Double serviceFee;
    @SerializedName("service_tax")
    public double serviceTax;
    @SerializedName("minimum_order_value")
    public Double minimumOrderValue;
    @SerializedName("total_value")
    public double totalValue;
    @SerializedName("payable_amount")
    public double payableAmount;
    @SerializedName("minimum_payable_amount")
    public double minimumPayableAmount;
    @SerializedName("wallet_credit")
    public double walletCredit;
    @SerializedName("credits_redeemed")
    public double creditsRedeemed;
    @SerializedName("item_count")
    public int itemCount;
    @SerializedName("is_express_delivery_available")
    public boolean expressDeliveryAvailable;
    @SerializedName("is_express_delivery")
    public boolean expressDelivery;
    @SerializedName("is_comment_allowed")
    public boolean comment;
    @SerializedName("is_valid")
    public boolean valid;
    /**
     * These transient fields are skipped by Gson in both directions and are set only by onParsed.
     * Anything written to them directly is overwritten the next time onParsed runs.
     */
    public transient ArrayList<VendorCartResult> vendorResults;
    public transient double total, grandTotal, payableTotal, creditsAmount;
    public transient Double minimumShippingValue;
    public transient boolean isExpress;

    /** The local answer for an empty cart of a vendor (no request is sent). */
    public ShoppingCartResponse(double minimumOrderValue, double deliveryFee) {
        this.minimumOrderValue = minimumOrderValue;
        this.deliveryFee = deliveryFee;
        // No parsing happens here, so onParsed is called by hand. For example, with
        // minimumOrderValue 10 and deliveryFee 2, minimumShippingValue becomes 10 and total,
        // grandTotal and payableTotal become 0.
        onParsed();
    }

    public ShoppingCartResponse(int vendorId, double deliveryFee) {
        this.deliveryFee = deliveryFee;
        // This constructor also calls onParsed, so minimumShippingValue stays null because
        // minimumOrderValue was never set.
        onParsed();
    }

    @Override
    public void onParsed() {
        // Plain reference assignment, so vendorResults is the same list object as vendorCarts, not
        // a copy.
        vendorResults = vendorCarts;
        // total and grandTotal both take totalValue.
        total = grandTotal = totalValue;
        payableTotal = payableAmount;
        creditsAmount = walletCredit;
        minimumShippingValue = minimumOrderValue;
        isExpress = expressDelivery;
    }
}
