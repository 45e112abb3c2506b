/*
 * A serializable picked option that copies name and price from its Option at construction, so
 * later changes to those Option fields are not reflected here.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.data.models.vendors.Option;

import java.io.Serializable;

/**
 * A picked topping; type is the part of the product it is on: "full", "left" or "right".
 */
public class CartOption implements Serializable {
    public String name;
    public double price;
    public String type;
    private Option option;

    public CartOption(Option option, String type) {
        this.option = option;
        this.name = option.name;
        this.price = option.price;
        this.type = type;
    }

    public Option getOption() {
        return option;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal when they hold the same Option and the same type, and null types
        // count as equal. hashCode uses only the Option, which stays consistent because equal
        // entries share it.
        return o instanceof CartOption && option.equals(((CartOption) o).option)
                && (type == null ? ((CartOption) o).type == null : type.equals(((CartOption) o).type));
    }

    @Override
    public int hashCode() {
        return option.hashCode();
    }
}
