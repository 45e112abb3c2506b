/*
 * A Gson-filled, parcelable payment option whose identity is its numeric id; equals and hashCode
 * ignore code, name and the flags. The online checks all reduce to one case-insensitive match of
 * code against "adyen" or "hosted". As a result, isOnline and requiresPaymentPage always agree
 * with isOnlinePayment.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A payment type a vendor accepts (code "cod", "adyen", "hosted", "no_payment"...).
 */
public class PaymentType extends GsonParcelable {
    public int id;
    public String code;
    public String name;
    public String title;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("show_change_for")
    public boolean allowsChange;
    @SerializedName("change_for_required")
    public boolean requiresChange;
    @SerializedName("express_delivery_enabled")
    public boolean expressDeliveryEnabled;
    @SerializedName("wallet_allowed")
    public boolean walletAllowed;
    @SerializedName("is_jus_pay")
    public boolean jusPay;

    /** Paid online (card or payment page) rather than on delivery. */
    public boolean isOnlinePayment() {
        // Calling equalsIgnoreCase on the literal is null-safe, so a type with a null code is not
        // online.
        return "adyen".equalsIgnoreCase(code) || "hosted".equalsIgnoreCase(code);
    }

    public boolean isOnline() {
        return isOnlinePayment();
    }

    /** Paid on the payment screen (card form or hosted page), as the new basket's isOnlinePayment. */
    public boolean requiresPaymentPage() {
        return isOnlinePayment();
    }

    /** A negative amount means "not entered". */
    public boolean isChangeForValid(double changeFor) {
        // Only types with requiresChange reject a negative amount. E.g. requiresChange true with
        // -1 is invalid, while 0 passes; with requiresChange false any amount passes.
        return !requiresChange || changeFor >= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PaymentType && ((PaymentType) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final Creator<PaymentType> CREATOR = new GsonCreator<PaymentType>(PaymentType.class);
}
