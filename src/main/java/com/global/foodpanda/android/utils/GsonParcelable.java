/*
 * Gives subclasses a Parcelable implementation that hands the whole object to GsonCreator.write;
 * reading it back needs each subclass's own CREATOR.
 */
package com.global.foodpanda.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the models that travel in Bundles and Intents: written as their JSON (see GsonCreator).
 */
public abstract class GsonParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        GsonCreator.write(this, dest);
    }
}
