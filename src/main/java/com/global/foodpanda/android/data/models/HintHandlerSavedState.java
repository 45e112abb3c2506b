/*
 * An immutable parcelable snapshot of two int paddings and three flags. writeToParcel writes the
 * two ints and then one boolean array. CREATOR reads them back in exactly that order, so the
 * writing and reading sides must always change together.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state of a floating hint: its paddings and flags.
 */
public class HintHandlerSavedState implements Parcelable {
    public final int hintPaddingStart;
    public final int verticalPadding;
    public final boolean singleLine;
    public final boolean hintEnabled;
    public final boolean useParentBounds;

    public HintHandlerSavedState(int hintPaddingStart, int verticalPadding, boolean singleLine, boolean hintEnabled, boolean useParentBounds) {
        this.hintPaddingStart = hintPaddingStart;
        this.verticalPadding = verticalPadding;
        this.singleLine = singleLine;
        this.hintEnabled = hintEnabled;
        this.useParentBounds = useParentBounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hintPaddingStart);
        dest.writeInt(verticalPadding);
        // The three flags go as one array in the order singleLine, hintEnabled, useParentBounds,
        // and createFromParcel reads them back by index in that same order.
        dest.writeBooleanArray(new boolean[]{singleLine, hintEnabled, useParentBounds});
    }

    public static final Creator<HintHandlerSavedState> CREATOR = new Creator<HintHandlerSavedState>() {
        @Override
        public HintHandlerSavedState createFromParcel(Parcel in) {
            int start = in.readInt();
            int vertical = in.readInt();
            // createBooleanArray sizes the array from the parcel, so it holds the three entries
            // written above. Indexes 0 to 2 map back to the constructor's flag arguments.
            boolean[] flags = in.createBooleanArray();
            return new HintHandlerSavedState(start, vertical, flags[0], flags[1], flags[2]);
        }

        @Override
        public HintHandlerSavedState[] newArray(int size) {
            return new HintHandlerSavedState[size];
        }
    };
}
