/*
 * Holds an action's name and its on/off flag as deserialized; enabled reads false when the data
 * omits it.
 */
package com.global.foodpanda.android.data.models.events;

/**
 * An action of a local event, e.g. a tracking call, that the configuration can switch off.
 */
public class EventAction {
    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
