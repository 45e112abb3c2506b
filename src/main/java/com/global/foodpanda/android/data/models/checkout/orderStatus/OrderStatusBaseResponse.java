/*
 * The part of an order that both the list and the details views share, filled by Gson. isOngoing
 * checks the current status code against the finished and canceled code sets of
 * OrderStatusDisplay. The vendor and the display are protected so that OrderStatusListResponse can
 * fill them in after parsing.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What an order list entry shows: its vendor, date and current status.
 */
public class OrderStatusBaseResponse implements Serializable {
    @SerializedName("vendor")
    protected VendorOrderHistory vendor;
    @SerializedName("order_date")
    public OrderStatusDate date;
    @SerializedName("is_reported_late")
    public boolean reportedLate;
    @SerializedName("current_status")
    protected OrderStatusDisplay display;

    public VendorOrderHistory getVendor() {
        return vendor;
    }

    public OrderStatusDisplay getDisplay() {
        return display;
    }

    /** Neither delivered nor canceled yet. */
    public boolean isOngoing() {
        // With no current status the order is not treated as ongoing.
        if (display == null) {
            return false;
        }
        // For example, code 16 is in FINISHED_STATUSES and returns false. Codes 12 and 13 are
        // stopped by the canceled check.
        for (int code : OrderStatusDisplay.FINISHED_STATUSES) {
            if (code == display.statusCode) {
                return false;
            }
        }
        for (int code : OrderStatusDisplay.CANCELED_STATUSES) {
            if (code == display.statusCode) {
                return false;
            }
        }
        // Every other code, known or not, counts as ongoing. For example, 14 returns true.
        return true;
    }
}
