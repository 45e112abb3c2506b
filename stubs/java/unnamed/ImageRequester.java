// Stands in for Volley's com.android.volley.toolbox.ImageLoader: loading, in-flight batching and
// caching are Volley's; createRequest and getCacheKey can be overridden, and the cache keeps each
// bitmap under getCacheKey.
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageRequester extends ImageLoader {

    // The key Volley builds for a request: "#W<width>#H<height>#S<scale type ordinal><url>".
    private static final Pattern VOLLEY_KEY = Pattern.compile("#W(\\d+)#H(\\d+)#S(\\d+)(.*)", Pattern.DOTALL);

    public interface ImageCache extends ImageLoader.ImageCache {
    }

    public ImageRequester(ImageRequestQueue queue, ImageCache cache) {
        this(queue, new KeyedCache(cache));
    }

    private ImageRequester(ImageRequestQueue queue, KeyedCache cache) {
        super(queue, cache);
        cache.owner = this;
    }

    @Override
    protected final com.android.volley.Request<Bitmap> makeImageRequest(String url, int maxWidth, int maxHeight,
                                                                          ImageView.ScaleType scaleType, String cacheKey) {
        return createRequest(url, maxWidth, maxHeight, scaleType, cacheKey);
    }

    protected Request<Bitmap> createRequest(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType,
                                            final String cacheKey) {
        return new ImageRequest(url, new NetworkResponse.SuccessListener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new NetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                onError(cacheKey, error);
            }
        });
    }

    protected String getCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal() + url;
    }

    protected void onSuccess(String cacheKey, Bitmap bitmap) {
        onGetImageSuccess(cacheKey, bitmap);
    }

    protected void onError(String cacheKey, ApiError error) {
        onGetImageError(cacheKey, error);
    }

    /**
     * Volley still keys its in-flight batching by its own key, and createRequest receives that key
     * too; only the cache sees the getCacheKey form, so overriding getCacheKey changes cache
     * entries but not which requests are merged.
     */
    private String ownKey(String volleyKey) {
        Matcher m = VOLLEY_KEY.matcher(volleyKey);
        if (!m.matches()) {
            return volleyKey;
        }
        return getCacheKey(m.group(4), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                ImageView.ScaleType.values()[Integer.parseInt(m.group(3))]);
    }

    private static class KeyedCache implements ImageLoader.ImageCache {
        private final ImageLoader.ImageCache cache;
        ImageRequester owner;

        KeyedCache(ImageLoader.ImageCache cache) {
            this.cache = cache;
        }

        @Override
        public Bitmap getBitmap(String key) {
            return cache.getBitmap(owner.ownKey(key));
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            cache.putBitmap(owner.ownKey(key), bitmap);
        }
    }
}
