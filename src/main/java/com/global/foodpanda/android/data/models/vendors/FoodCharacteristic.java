package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A vendor property to filter by: one sent by the server (with a name), or one of the app's own
 * quick filters (no name; its id is the title string resource).
 */
public class FoodCharacteristic implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public FoodCharacteristic(int titleResId) {
        this.id = titleResId;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 0 for the server's characteristics. */
    public int getTitleResId() {
        return name == null ? id : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FoodCharacteristic && ((FoodCharacteristic) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
