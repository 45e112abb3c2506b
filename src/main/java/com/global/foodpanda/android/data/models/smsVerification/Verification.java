/*
 * Maps the is_verified flag; a missing flag reads as false, which means not verified.
 */
package com.global.foodpanda.android.data.models.smsVerification;

import com.google.gson.annotations.SerializedName;

/**
 * SMS verification state of the customer's mobile number.
 */
public class Verification {
    @SerializedName("is_verified")
    private boolean verified;

    public boolean isVerified() {
        return verified;
    }
}
