/*
 * Describes one topping group and derives its selection rules from the quantity bounds. isRequired
 * is true when the minimum is above 0, isSingleSelection when the maximum is exactly 1, and
 * getMaxSelections gives the effective cap. getSelectionLimit is an alias of getMaxSelections, and
 * the group travels as a Parcelable built by GsonCreator.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A topping group of a variation: its options and how many of them may (and must) be picked.
 */
public class Choice extends GsonParcelable {
    public static final Creator<Choice> CREATOR = new GsonCreator<>(Choice.class);

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    public String name;
    @SerializedName("quantity_minimum")
    private int minQuantity;
    @SerializedName("quantity_maximum")
    private int maxQuantity;
    @SerializedName("options")
    private ArrayList<Option> options;

    public int getId() {
        return id;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    /**
     * A maximum of 0 means no limit other than the number of options.
     */
    public int getMaxSelections() {
        // E.g. maxQuantity 3 gives 3; maxQuantity 0 with 5 options gives 5; 0 with no options list
        // gives 0.
        return maxQuantity > 0 ? maxQuantity : (options != null ? options.size() : 0);
    }

    public int getSelectionLimit() {
        return getMaxSelections();
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public boolean hasOptions() {
        return options != null && !options.isEmpty();
    }

    public boolean isRequired() {
        return minQuantity > 0;
    }

    public boolean isSingleSelection() {
        // A maximum of 0 is not single selection, even when the group has only one option.
        return maxQuantity == 1;
    }
}
