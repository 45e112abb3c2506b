/*
 * A priced variant of a product, parcelled by GsonCreator and equal to another variation only when
 * their ids match. The price getters format the raw doubles through AppUtils.formatPrice.
 * getVariationId and getPriceText are aliases of getId and getFormattedPrice.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import unnamed.AppUtils;

/**
 * A size or kind of a product with its own price and topping groups.
 */
public class ProductVariation extends GsonParcelable {
    public static final Creator<ProductVariation> CREATOR = new GsonCreator<>(ProductVariation.class);

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    public String title;
    @SerializedName("price")
    public double price;
    /**
     * 0 when the response omits it; Product.hasOldPrice treats 0 as no old price.
     */
    @SerializedName("original_price")
    public double originalPrice;
    @SerializedName("choices")
    private ArrayList<Choice> choices;

    public int getId() {
        return id;
    }

    public int getVariationId() {
        return id;
    }

    public ArrayList<Choice> getChoices() {
        // Null, not an empty list, when the variation has no topping groups.
        return choices;
    }

    public String getFormattedPrice() {
        return AppUtils.formatPrice(price);
    }

    public String getFormattedOriginalPrice() {
        return AppUtils.formatPrice(originalPrice);
    }

    public String getPriceText() {
        return getFormattedPrice();
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductVariation && ((ProductVariation) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
