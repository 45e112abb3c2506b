/*
 * Immutable Parcelable snapshot of an error view, written and read by hand so the three fields go
 * into the parcel in one fixed order.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state of an error message view: its error background, text and validity.
 */
public class ErrorHandlerState implements Parcelable {
    public final int errorBackgroundRes;
    public final String errorText;
    public final boolean valid;

    public ErrorHandlerState(int errorBackgroundRes, String errorText, boolean valid) {
        this.errorBackgroundRes = errorBackgroundRes;
        this.errorText = errorText;
        this.valid = valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorBackgroundRes);
        dest.writeString(errorText);
        // The boolean goes as an int: 1 for valid, 0 otherwise.
        dest.writeInt(valid ? 1 : 0);
    }

    public static final Creator<ErrorHandlerState> CREATOR = new Creator<ErrorHandlerState>() {
        @Override
        public ErrorHandlerState createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the order writeToParcel
            // wrote them.
            return new ErrorHandlerState(in.readInt(), in.readString(), in.readInt() != 0);
        }

        @Override
        public ErrorHandlerState[] newArray(int size) {
            return new ErrorHandlerState[size];
        }
    };
}
