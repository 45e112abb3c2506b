// Stands in for the LRU cache base of the image cache: Android's android.util.LruCache.
package unnamed;

import android.util.LruCache;

public class BaseLruCache extends LruCache<Object, Object> {

    public BaseLruCache(int maxSize) {
        super(maxSize);
    }
}
