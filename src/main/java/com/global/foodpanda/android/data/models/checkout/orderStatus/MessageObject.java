/*
 * An immutable value for one line on the order status screen. All fields are fixed in the
 * constructor.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import java.util.Calendar;

/**
 * One message line of the order status screen: a status text with its time, or a notice with an
 * icon. -1 means no title or icon resource.
 */
public class MessageObject {
    /**
     * Tells whether the line belongs to the customer's side of the conversation.
     */
    public final boolean fromCustomer;
    public final boolean highlighted;
    public final int titleRes;
    public final int iconRes;
    public final String text;
    /**
     * The Calendar is stored as passed, so changing it later also changes this message.
     */
    public final Calendar time;

    public MessageObject(boolean fromCustomer, boolean highlighted, int titleRes, int iconRes, String text, Calendar time) {
        this.fromCustomer = fromCustomer;
        this.highlighted = highlighted;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.text = text;
        this.time = time;
    }
}
