/*
 * Holds the state of the last voucher entered, and can be passed between screens through
 * GsonParcelable. A new state reads NO_VOUCHER with a null code and message. set and update
 * replace all three values together, and reset returns the state to NO_VOUCHER with nothing else
 * kept.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;

/**
 * The outcome of the last voucher entered on the basket screens: its code and message.
 */
public class VoucherState extends GsonParcelable {
    /**
     * The Parcelable creator, built from the class.
     */
    public static final Creator<VoucherState> CREATOR = new GsonCreator<>(VoucherState.class);

    public enum Status {
        NO_VOUCHER, SUCCESS, ERROR
    }

    /**
     * The starting status, so an unused state reads as having no voucher.
     */
    private Status status = Status.NO_VOUCHER;
    private String code;
    private String message;

    public Status getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Replaces all three values at once, so a code or message from an earlier voucher never
     * outlives a new status.
     */
    public void set(Status status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    /**
     * Behaves exactly like set.
     */
    public void update(Status status, String code, String message) {
        set(status, code, message);
    }

    /**
     * Clears the code and the message as well as the status.
     */
    public void reset() {
        set(Status.NO_VOUCHER, null, null);
    }
}
