/*
 * Vendor status flags and the events attached to it. premium and events are public fields read
 * directly, and events is null when absent.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.global.foodpanda.android.data.models.events.LocalEvent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What /vendors/metadata tells about a vendor now: promotions and events such as a closure.
 */
public class MetaData implements Serializable {
    @SerializedName("is_active")
    private boolean active;
    @SerializedName("is_premium")
    public boolean premium;
    @SerializedName("events")
    public ArrayList<LocalEvent> events;

    public boolean isActive() {
        return active;
    }
}
