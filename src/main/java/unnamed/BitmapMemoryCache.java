/*
 * LruCache of bitmaps keyed by URL for ImageRequester. It is sized in kilobytes to one eighth of
 * the app's maximum heap, and each entry is weighed by its pixel bytes in KB.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemoryCache
        extends LruCache<Object, Object> implements ImageRequester.ImageCache {
    private static final int cacheSizeKb;
    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private final String logTag = "FPImageCache";

    static {
        // With a 256 MB heap limit, maxMemoryKb is 262144 and the cache holds 32768 KB.
        cacheSizeKb = maxMemoryKb / 8;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Keys must be Strings and values Bitmaps, as the casts require.
        return getBitmapSize((String) key, (Bitmap) value);
    }

    public BitmapMemoryCache() {
        super(cacheSizeKb);
    }

    /**
     * Returns KB so entries are weighed in the same unit as the budget; integer division counts a
     * 100x100 ARGB_8888 bitmap as 40000 / 1024 = 39, and one under 1 KB as 0.
     */
    protected int getBitmapSize(String key, Bitmap bmp) {
        return bmp.getRowBytes() * bmp.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Logged on every lookup, hit or miss.
        Logger.logWarning(logTag, "Retrieved item from Mem Cache " + url);
        return (Bitmap) super.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        Logger.logWarning(logTag, "Added item to Mem Cache " + url);
        super.put(url, bitmap);
    }
}
