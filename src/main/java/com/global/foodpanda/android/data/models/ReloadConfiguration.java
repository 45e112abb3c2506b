/*
 * Two counters read by Gson from full_reload and location_reload. They are 0 when absent and
 * read-only here, so comparing them with stored values is left to the caller.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reload counters of the configuration: when a counter grows past the stored one the app reloads
 * everything (full) or only the location data.
 */
public class ReloadConfiguration {
    @SerializedName("full_reload")
    private int fullReload;
    @SerializedName("location_reload")
    private int locationReload;

    public int getFullReload() {
        return fullReload;
    }

    public int getLocationReload() {
        return locationReload;
    }
}
