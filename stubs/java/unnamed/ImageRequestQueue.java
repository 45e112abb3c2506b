// Stands in for Volley's com.android.volley.RequestQueue: the app's one queue, with a request filter
// over this layer's Request.
package unnamed;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

public class ImageRequestQueue extends RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    public ImageRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }

    /**
     * Cancels the queued requests of this layer that the filter accepts.
     */
    public void cancelAll(final RequestFilter filter) {
        super.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return request instanceof Request && filter.apply((Request<?>) request);
            }
        });
    }
}
