/*
 * A single flag filled by Gson from a connected field; it is false when absent.
 */
package com.global.foodpanda.android.data.models.account;

/**
 * Whether the customer's account is linked to a social login platform (e.g. "facebook").
 */
public class SocialConnect {
    public boolean connected;
}
