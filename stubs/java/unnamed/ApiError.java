// Stands in for Volley's com.android.volley.VolleyError, with its network response as a RawResponse.
package unnamed;

import com.android.volley.VolleyError;

public class ApiError extends VolleyError {

    public final RawResponse networkResponse;

    public ApiError() {
        networkResponse = null;
    }

    public ApiError(RawResponse response) {
        super(response);
        networkResponse = response;
    }

    public ApiError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    static ApiError of(VolleyError error) {
        if (error == null || error instanceof ApiError) {
            return (ApiError) error;
        }
        ApiError wrapped = new ApiError(RawResponse.of(error.networkResponse));
        wrapped.initCause(error);
        return wrapped;
    }
}
