// Stands in for Volley's com.android.volley.Request under this app's names: a real Volley request
// whose parsing, errors and listeners use RawResponse, NetworkResponse and ApiError.
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class Request<T> extends com.android.volley.Request<T> {

    /**
     * Never cleared, unlike Volley's own error listener, which its onFinish() drops, so a
     * deliverError after finishing still reaches this one.
     */
    private final NetworkResponse.ErrorListener errorListener;
    private boolean finished;

    public Request(int method, String url, NetworkResponse.ErrorListener errorListener) {
        super(method, url, null);
        this.errorListener = errorListener;
    }

    protected abstract NetworkResponse<T> parseNetworkResponse(RawResponse response);

    @Override
    protected final Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        return parseNetworkResponse(RawResponse.of(response)).toVolley();
    }

    @Override
    protected final VolleyError parseNetworkError(VolleyError error) {
        return wrapError(ApiError.of(error));
    }

    protected ApiError wrapError(ApiError error) {
        return error;
    }

    @Override
    public final void deliverError(VolleyError error) {
        deliverError(ApiError.of(error));
    }

    public void deliverError(ApiError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        onRequestFinished();
    }

    /**
     * Called once the queue is done with the request (delivered, failed or cancelled), or by the
     * app when the request is superseded (a newer one, or a copy sent in its place): it counts as finished.
     */
    public void onRequestFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return isCanceled();
    }

    public boolean hasDelivered() {
        return hasHadResponseDelivered();
    }

    public void setCacheEnabled(boolean enabled) {
        setShouldCache(enabled);
    }
}
