/*
 * One entry of the order history list, filled by Gson. onParsed then copies the code, date and
 * vendor into transient fields. If the server sends no current_status, onParsed builds the current
 * status from status_info, so the isOngoing check of the base class still works.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import com.global.foodpanda.android.utils.ParsedModel;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of /orders/order_history.
 */
@JsonAdapter(ParsedModel.Factory.class)
public class OrderStatusListResponse extends OrderStatusBaseResponse implements ParsedModel {
    @SerializedName("order_code")
    public String code;
    @SerializedName("customer_datetime")
    public OrderStatusDate customerDatetime;
    @SerializedName("status_info")
    public StatusInfo statusInfo;
    @SerializedName("is_reorder")
    private boolean reorder;
    public transient String orderCode;
    public transient OrderStatusDate orderDate;
    /**
     * Transient copies set by onParsed. orderDate hides nothing in the base class, and it always
     * holds the same object as date.
     */
    public transient VendorOrderHistory hash;

    @Override
    public void onParsed() {
        orderCode = code;
        orderDate = date;
        hash = vendor;
        // Only fills a missing display. For example, with status_info code 16 and no
        // current_status, the display becomes code 16 with the order date, and isOngoing then
        // returns false.
        if (display == null && statusInfo != null && statusInfo.display != null) {
            display = new OrderStatusDisplay(statusInfo.display, null, null, date);
        }
    }

    public StatusInfo getStatus() {
        return statusInfo;
    }

    /** The vendor the order details are opened with. */
    public VendorOrderHistory getOrderId() {
        return vendor;
    }

    /**
     * Returns the parsed is_reorder flag.
     */
    public boolean getStatusType() {
        return reorder;
    }

    /**
     * The code is boxed, so a missing code is null and no display is built from it.
     */
    public static class StatusInfo implements java.io.Serializable {
        @SerializedName("code")
        public Integer display;
    }
}
