// Stands in for Volley's com.android.volley.toolbox.Volley.newRequestQueue: a started queue over the
// given HTTP stack, caching on disk in the app's cache folder.
package unnamed;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

import java.io.File;

public class RequestQueueFactory {

    public static ImageRequestQueue create(Context context, HttpStack stack) {
        // A null stack goes to BasicNetwork as is, whereas Volley.newRequestQueue picks a default
        // stack instead.
        ImageRequestQueue queue = new ImageRequestQueue(new ExpiringDiskCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
