/*
 * A named group of products within a menu. getProducts never returns null: it gives a fresh empty
 * list when the data has none, so changes to that list are not kept.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.Countable;

public class MenuCategory implements Serializable, Countable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Only stored here; callers decide which products count as unavailable and hide them.
     */
    @SerializedName("hide_unavailable_products")
    private boolean hideUnavailableProducts;
    @SerializedName("products")
    private ArrayList<Product> products;

    public int getId() {
        return id;
    }

    @Override
    public int getCount() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Product> getProducts() {
        return products != null ? products : new ArrayList<Product>();
    }

    public boolean hidesUnavailableProducts() {
        return hideUnavailableProducts;
    }

    @Override
    public String toString() {
        return name;
    }
}
