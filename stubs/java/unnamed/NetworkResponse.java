// Stands in for Volley's com.android.volley.Response (a parsed result or an error) and its
// Listener/ErrorListener; Request hands it to Volley as a Response.
package unnamed;

import com.android.volley.Cache;
import com.android.volley.Response;

public class NetworkResponse<T> {

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(ApiError error);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final ApiError error;

    private NetworkResponse(T result, Cache.Entry cacheEntry, ApiError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> NetworkResponse<T> success(T result, Cache.Entry cacheEntry) {
        return new NetworkResponse<T>(result, cacheEntry, null);
    }

    public static <T> NetworkResponse<T> error(ApiError error) {
        return new NetworkResponse<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Volley's intermediate flag, set on soft-expired cache hits, is lost here and again in
     * toVolley().
     */
    static <T> NetworkResponse<T> of(Response<T> response) {
        return response.isSuccess() ? success(response.result, response.cacheEntry)
                : NetworkResponse.<T>error(ApiError.of(response.error));
    }

    Response<T> toVolley() {
        return isSuccess() ? Response.success(result, cacheEntry) : Response.<T>error(error);
    }
}
