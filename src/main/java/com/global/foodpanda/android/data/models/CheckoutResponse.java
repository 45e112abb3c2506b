/*
 * Plain Gson model whose public fields are filled from the JSON keys named in their annotations.
 * Fields missing from the answer keep Java defaults: 0, false or null. It is parcelled through a
 * GsonCreator for this class.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The server's answer to an order: its code and amounts, where to pay it (external URL or hosted
 * payment page), the guest customer created with it, and whether the mobile number must be
 * verified first.
 */
public class CheckoutResponse extends GsonParcelable {
    @SerializedName("order_code")
    public String orderCode;
    @SerializedName("order_id")
    public String orderId;
    public double cost;
    @SerializedName("order_total")
    public double orderTotal;
    @SerializedName("order_count")
    public int orderCount;
    @SerializedName("transaction_count")
    public int transactionCount;
    @SerializedName("external_url")
    public String externalUrl;
    /**
     * Nested object, left null when the key is absent.
     */
    @SerializedName("hosted_payment_data")
    public HostedPaymentData hostedPaymentData;
    public UserData customer;
    /**
     * A map of strings to strings; null when the key is absent.
     */
    @SerializedName("force_update")
    public HashMap<String, String> forceUpdate;
    @SerializedName("sms_verification_required")
    public boolean smsVerificationRequired;

    public static final Creator<CheckoutResponse> CREATOR = new GsonCreator<CheckoutResponse>(CheckoutResponse.class);
}
