/*
 * A single int balance filled by Gson; it is 0 when the field is absent.
 */
package com.global.foodpanda.android.data.models.account;

/**
 * The customer's wallet (credits) balance.
 */
public class WalletBalance {
    public int balance;
}
