/*
 * Callback contract through which fragments report the start and end of loading events, identified
 * by an event id, to their parent or activity.
 */
package unnamed;

public class LoadingEvents {

    public interface LoadingListener {
        void onLoadingStarted(boolean blocking, int eventId);

        void onLoadingFinished(boolean success, int eventId);
    }

}
