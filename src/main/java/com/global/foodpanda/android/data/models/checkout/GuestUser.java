/*
 * A parcelable result of creating a guest, filled by Gson from customer, customer_address and
 * oauth. It holds the customer and address as flat string maps and the issued token as OAuthData.
 * getData and getCustomer return the same map.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Answer of /customers/create_guest: the guest customer and address created for one order, and
 * the token to place it with.
 */
public class GuestUser extends GsonParcelable {
    public static final Creator<GuestUser> CREATOR = new GsonCreator<>(GuestUser.class);

    @SerializedName("customer")
    private HashMap<String, String> customer;
    @SerializedName("customer_address")
    private HashMap<String, String> address;
    @SerializedName("oauth")
    private OAuthData authData;

    public HashMap<String, String> getCustomer() {
        return customer;
    }

    /**
     * Returns the same map as getCustomer, not a copy.
     */
    public HashMap<String, String> getData() {
        return customer;
    }

    public HashMap<String, String> getAddress() {
        return address;
    }

    public OAuthData getAuthData() {
        return authData;
    }
}
