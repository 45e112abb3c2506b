/*
 * Pairs an event name with its list of actions; getActions returns null when the data has no
 * actions.
 */
package com.global.foodpanda.android.data.models.events;

import java.util.ArrayList;

/**
 * An app event named in the configuration, with the actions it triggers.
 */
public class LocalEvent {
    private String name;
    private ArrayList<EventAction> actions;

    public ArrayList<EventAction> getActions() {
        return actions;
    }
}
