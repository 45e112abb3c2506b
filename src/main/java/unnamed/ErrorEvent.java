/*
 * Immutable carrier of a failed background task's message.
 */
package unnamed;

/**
 * Posted with a message to show when a background task failed.
 */
public class ErrorEvent {
    public final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }
}
