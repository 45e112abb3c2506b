/*
 * A topping with public fields. Two options are equal when their ids match, so sets and lookups of
 * picked toppings work by id whatever their name or price.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import unnamed.AppUtils;

/**
 * One topping of a Choice, with its extra price.
 */
public class Option implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("price")
    public double price;

    public int getId() {
        return id;
    }

    public String getFormattedPrice() {
        // The raw price is formatted by AppUtils.formatPrice; nothing is rounded here.
        return AppUtils.formatPrice(price);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option && ((Option) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
