/*
 * One step of an order's status history. Gson fills it, and onParsed copies the code into the
 * boxed status field. The code sets group steps for the screens and for the ongoing checks
 * elsewhere. compareTo orders steps by date, while equals and hashCode look only at the code.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import com.global.foodpanda.android.utils.ParsedModel;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One step of an order's history, in the codes OrderStatusFragment reads: 1 waiting for SMS
 * verification, 2 processing, 3 verifying a pre-order, 4 verifying the order, 11 confirmed and being
 * prepared, 12 canceled, 13 declined by the restaurant, 14 on its way (titled with its own text),
 * 16 delivered, 17 late.
 */
@JsonAdapter(ParsedModel.Factory.class)
public class OrderStatusDisplay implements Serializable, ParsedModel, Comparable<OrderStatusDisplay> {
    /**
     * Boxed constants, for comparing against the boxed status field.
     */
    public static final Integer PROCESSING = 2;
    public static final Integer PREPARING = 11;
    public static final Integer DELIVERED = 16;
    public static final Integer CANCELED = 12;
    /**
     * Codes that share a display treatment. FINISHED_STATUSES and CANCELED_STATUSES decide whether
     * an order is ongoing or in progress.
     */
    public static final int[] PROCESSING_STATUSES = {1, 2, 3, 4};
    public static final int[] TIMER_STATUSES = {11, 14, 17};
    public static final int[] FINISHED_STATUSES = {16};
    public static final int[] CANCELED_STATUSES = {12, 13};

    @SerializedName("code")
    public int statusCode;
    @SerializedName("message")
    public String message;
    @SerializedName("text")
    public String statusText;
    @SerializedName("date")
    public OrderStatusDate date;
    /**
     * Transient, so Gson skips it. It holds statusCode only after onParsed has run.
     */
    public transient Integer status;

    public OrderStatusDisplay(int statusCode, String message, String statusText, OrderStatusDate date) {
        this.statusCode = statusCode;
        this.message = message;
        this.statusText = statusText;
        this.date = date;
        // Called here because Gson is not involved, so status is set for locally built steps as
        // well.
        onParsed();
    }

    @Override
    public void onParsed() {
        status = statusCode;
    }

    /** Oldest first; a status without a date before the dated ones. */
    @Override
    public int compareTo(OrderStatusDisplay other) {
        // Long.MIN_VALUE places a step without a date before every dated one.
        long mine = date != null && date.date != null ? date.date.getTime() : Long.MIN_VALUE;
        long theirs = other.date != null && other.date.date != null ? other.date.date.getTime() : Long.MIN_VALUE;
        // When two times are equal, the lower code comes first. For example, codes 11 and 14 at
        // the same time give -3, so 11 sorts first.
        return mine != theirs ? (mine < theirs ? -1 : 1) : statusCode - other.statusCode;
    }

    @Override
    public boolean equals(Object o) {
        // Steps with the same code are equal whatever their dates and text, so a hash set keeps
        // only one step per code.
        return o instanceof OrderStatusDisplay && ((OrderStatusDisplay) o).statusCode == statusCode;
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal steps share a hash.
        return statusCode;
    }
}
