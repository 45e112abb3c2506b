/*
 * The details of one order: its status history, dates, review and reorder data, filled by Gson and
 * passable through GsonParcelable. The app adds the vendor with setVendor and can replace the
 * priced cart with setCart. getVendorId and getOrderedProducts read those values. getCurrentStatus
 * takes the last history entry, and isInProgress checks that entry against the finished and
 * canceled code sets of OrderStatusDisplay.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answer of /orders/{code}/info: the order's status history and whether it can be reordered or
 * rated. The calculated cart it was placed with is attached by the app.
 */
public class OrderStatusDetailsResponse extends GsonParcelable {
    public static final Creator<OrderStatusDetailsResponse> CREATOR = new GsonCreator<>(OrderStatusDetailsResponse.class);

    @SerializedName("order_id")
    public int orderId;
    /**
     * The vendor id from the JSON, used only until a vendor is set.
     */
    @SerializedName("vendor_id")
    private int vendorId;
    @SerializedName("statuses")
    public ArrayList<OrderStatusDisplay> statuses;
    @SerializedName("order_date")
    public OrderStatusDate orderDate;
    @SerializedName("delivery_date")
    public OrderStatusDate deliveryDate;
    @SerializedName("expedition_type")
    public String expeditionType;
    @SerializedName("is_express_delivery")
    public boolean expressDelivery;
    @SerializedName("is_rateable")
    public boolean rateable;
    @SerializedName("review")
    public Review review;
    @SerializedName("is_reorder_possible")
    public boolean reorderPossible;
    @SerializedName("reorder_message")
    public String reorderMessage;
    @SerializedName("is_restaurant_open")
    public boolean restaurantOpen;
    @SerializedName("reorder_info")
    private ReorderInfo reorderInfo;
    /**
     * The priced cart the order was placed with. It can arrive in the JSON or be set later with
     * setCart.
     */
    @SerializedName("vendor_cart")
    private ShoppingCartResponse cart;
    /**
     * Set by setVendor. When present it takes priority for the vendor id.
     */
    private VendorOrderHistory vendor;

    public int getVendorId() {
        // For example, with vendor.id 42 and a parsed vendor_id of 7, the result is 42. Without a
        // vendor, the result is 7.
        return vendor != null ? vendor.id : vendorId;
    }

    public void setVendor(VendorOrderHistory vendor) {
        this.vendor = vendor;
    }

    public ShoppingCartResponse getCartResponse() {
        return cart;
    }

    public void setCart(ShoppingCartResponse cart) {
        this.cart = cart;
    }

    /** The lines the order had, to put into a new cart. */
    public ArrayList<VendorCartProductResult> getOrderedProducts() {
        // Reads only the first vendor cart. It returns that cart's own list, so changes to the
        // result change the cart. Without a cart or vendor carts, it returns a new empty list.
        return cart != null && !cart.vendorCarts.isEmpty() ? cart.vendorCarts.get(0).products : new ArrayList<VendorCartProductResult>();
    }

    public ReorderInfo getReorderInfo() {
        return reorderInfo;
    }

    /** The latest status. */
    public OrderStatusDisplay getCurrentStatus() {
        // Takes the last element, so the order of the list decides which status is current.
        // OrderStatusDisplay sorts oldest first, which puts the latest last. Returns null for a
        // missing or empty list.
        return statuses != null && !statuses.isEmpty() ? statuses.get(statuses.size() - 1) : null;
    }

    /**
     * Applies the same rule as OrderStatusBaseResponse.isOngoing, but to the last entry of the
     * history.
     */
    public boolean isInProgress() {
        OrderStatusDisplay current = getCurrentStatus();
        if (current == null) {
            return false;
        }
        // For example, a last code of 16, 12 or 13 gives false, 14 gives true, and an empty
        // history gives false.
        for (int code : OrderStatusDisplay.FINISHED_STATUSES) {
            if (code == current.statusCode) {
                return false;
            }
        }
        for (int code : OrderStatusDisplay.CANCELED_STATUSES) {
            if (code == current.statusCode) {
                return false;
            }
        }
        return true;
    }

    /**
     * The customer's rating, if the order has been reviewed.
     */
    public static class Review implements java.io.Serializable {
        @SerializedName("rating")
        public int rating;
    }

    /** What the reorder is tracked with (the order's customer id). */
    public static class ReorderInfo implements java.io.Serializable {
        /**
         * Passed through as the server's string.
         */
        @SerializedName("data")
        public String data;
    }
}
