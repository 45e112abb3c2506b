// Stand-in for the event-analytics service: records logged events in memory and in logcat, sends
// nothing.
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventLogger {
    private static final EventLogger instance = new EventLogger();
    private final List<TrackedEvent> events = new ArrayList<TrackedEvent>();

    public static EventLogger getInstance() {
        return instance;
    }

    public synchronized void logEvent(TrackedEvent event) {
        Log.d("EventLogger", event.toString());
        events.add(event);
    }

    public synchronized List<TrackedEvent> getEvents() {
        return new ArrayList<TrackedEvent>(events);
    }
}
