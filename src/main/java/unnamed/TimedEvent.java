/*
 * Base event holding the timestamp each subclass passes to it.
 */
package unnamed;

public class TimedEvent {
    public final long timestamp;

    public TimedEvent(long timestamp) {
        this.timestamp = timestamp;
    }
}
