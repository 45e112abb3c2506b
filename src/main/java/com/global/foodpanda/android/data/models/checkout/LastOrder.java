/*
 * A record of one placed order: order code, vendor name, vendor code, vendor id and order time.
 * All are set once in the constructor, and there are no setters. The vendor logo URL has a getter
 * only, and the constructor leaves it null.
 */
package com.global.foodpanda.android.data.models.checkout;

/**
 * The last order placed, kept so that its vendor can be reviewed later.
 */
public class LastOrder {
    private String orderCode;
    private String vendorName;
    private String vendorCode;
    private int vendorId;
    private long orderTime;
    private String vendorLogoUrl;

    public LastOrder(String orderCode, String vendorName, String vendorCode, int vendorId, long orderTime) {
        this.orderCode = orderCode;
        this.vendorName = vendorName;
        this.vendorCode = vendorCode;
        this.vendorId = vendorId;
        this.orderTime = orderTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public int getVendorId() {
        return vendorId;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public String getVendorLogoUrl() {
        return vendorLogoUrl;
    }
}
