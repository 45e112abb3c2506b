/*
 * A voucher accepted by the cart calculation, filled by Gson. Its display text prefers the
 * description and falls back to the code.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A voucher the cart calculation accepted, with the discount it gives.
 */
public class Voucher implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("type")
    public String type;
    @SerializedName("amount")
    public double amount;
    @SerializedName("description")
    public String description;
    /**
     * The payment type ids the voucher may be used with, kept as the server's strings.
     */
    @SerializedName("allowed_payment_type_ids")
    public ArrayList<String> allowedPaymentTypeIds;

    /** The text shown once the voucher is applied. */
    @Override
    public String toString() {
        // Returns null only when both the description and the code are null.
        return description != null ? description : code;
    }
}
