/*
 * A saved card that is parcelled through GsonCreator and compared by id alone. Two instances with
 * the same id are therefore equal even if their card type or number differ.
 */
package com.global.foodpanda.android.data.models.payment;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;

/**
 * A credit card the customer saved for one-click payments. NULL_OBJECT stands for "no card".
 */
public class RecurringCreditCard extends GsonParcelable {
    /**
     * NULL_OBJECT has id 0 and null fields, so any card whose id is 0 compares equal to it.
     */
    public static final RecurringCreditCard NULL_OBJECT = new RecurringCreditCard();

    private long id;
    @com.google.gson.annotations.SerializedName("card_type")
    private String cardType;
    /** The card number's last digits. */
    private String number;

    public long getId() {
        return id;
    }

    public String getCardType() {
        return cardType;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecurringCreditCard && ((RecurringCreditCard) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, so id 1 gives 1, consistent
        // with equals.
        return (int) (id ^ (id >>> 32));
    }

    public static final Creator<RecurringCreditCard> CREATOR = new GsonCreator<RecurringCreditCard>(RecurringCreditCard.class);
}
