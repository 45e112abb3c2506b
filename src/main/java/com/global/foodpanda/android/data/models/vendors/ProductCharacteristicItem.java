/*
 * One entry of a characteristic's list: an id with its display name.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductCharacteristicItem implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
