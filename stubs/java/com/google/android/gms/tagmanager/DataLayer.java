// Stand-in for Play services' com.google.android.gms.tagmanager.DataLayer: keeps the pushed events
// and sends nothing.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    /**
     * Keys and values alternate: mapOf("a", 1, "b", 2).
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Drops an unpaired last key and stringifies keys; Play services throws
        // IllegalArgumentException instead.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void pushEvent(String eventName, Map<String, ?> update) {
        Map<String, Object> event = new HashMap<String, Object>(update);
        event.put("event", eventName);
        events.add(event);
    }

    public synchronized List<Map<String, Object>> getEvents() {
        return new ArrayList<Map<String, Object>>(events);
    }
}
