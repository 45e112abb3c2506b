/*
 * Public fields mapped straight from the response; showName tells whether the name label is shown
 * before the items.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A labelled list of product facts (e.g. "Allergens: nuts, milk"), shown by CharacteristicTextView.
 */
public class ProductCharacteristic implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("show_name")
    public boolean showName;
    @SerializedName("items")
    public List<ProductCharacteristicItem> items;
}
