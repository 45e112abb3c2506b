/*
 * Two flags Gson reads from is_registered and has_password; both are false when the response omits
 * them.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /customers/email-check: whether an account has that email, and whether it has a
 * password (not only a social login).
 */
public class EmailDetails {
    @SerializedName("is_registered")
    public boolean registered;
    @SerializedName("has_password")
    public boolean hasPassword;
}
