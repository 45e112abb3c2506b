/*
 * Lets whoever owns a synchronous client decide what string a failed request yields, by routing
 * the library's failure hook to a settable listener.
 */
package pt.rocket.rest;

public class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {

    public SyncHttpClient() {
        super();
    }

    public interface OnRequestFailedListener {
        String onRequestFailed(Throwable error, String responseBody);
    }

    /**
     * Null until set; with no listener the failure hook returns null.
     */
    private OnRequestFailedListener onRequestFailedListener;

    /**
     * Delegates failed requests to the listener so it can supply the response content
     */
    @Override
    public String onRequestFailed(Throwable error, String response) {
        if (onRequestFailedListener != null) {
            return onRequestFailedListener.onRequestFailed(error, response);
        }
        return null;
    }

    public void setOnRequestFailedListener(OnRequestFailedListener onRequestFailedListener) {
        this.onRequestFailedListener = onRequestFailedListener;
    }
}
