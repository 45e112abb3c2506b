/*
 * One priced product line of a vendor cart, filled by Gson from a calculated cart or from an
 * order's cart. The line total comes straight from the server and is never computed here.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One priced line of a calculated (or ordered) cart.
 */
public class VendorCartProductResult implements Serializable {
    @SerializedName("product_id")
    public int productId;
    @SerializedName("variation_id")
    public int variationId;
    @SerializedName("name")
    public String name;
    @SerializedName("variation_name")
    public String variationName;
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("price")
    public double price;
    @SerializedName("total_price")
    public double totalPrice;
    /**
     * A line counts as available unless the JSON says otherwise. Gson runs this initializer
     * through the implicit no-arg constructor.
     */
    @SerializedName("is_available")
    public boolean isAvailable = true;

    /**
     * Returns the server's total_price as given, not price times quantity.
     */
    public double getTotalPrice() {
        return totalPrice;
    }
}
