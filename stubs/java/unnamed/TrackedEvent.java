// Stand-in for the event-analytics service's custom event: a name with string attributes.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackedEvent {
    public final String name;
    public final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public TrackedEvent(String name) {
        this.name = name;
    }

    public TrackedEvent putAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
