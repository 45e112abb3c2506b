/*
 * Turns a model into one JSON string in a Parcel and back again, using a single shared Gson
 * instance. GsonParcelable.writeToParcel calls write, and each model's CREATOR calls
 * createFromParcel, so both sides must exchange exactly one string.
 */
package com.global.foodpanda.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * Parcels a model as its Gson JSON, the same form it is read from the server and saved in.
 */
public class GsonCreator<T> implements Parcelable.Creator<T> {
    /**
     * Uses Gson's default settings, which skip transient and static fields on both write and read.
     */
    private static final Gson GSON = new Gson();
    private final Class<T> type;

    public GsonCreator(Class<T> type) {
        this.type = type;
    }

    public static void write(Object model, Parcel dest) {
        dest.writeString(GSON.toJson(model));
    }

    @Override
    public T createFromParcel(Parcel source) {
        return GSON.fromJson(source.readString(), type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        // A generic array cannot be created with new T[], so it is made by reflection from the
        // stored class.
        return (T[]) Array.newInstance(type, size);
    }
}
