/*
 * Image requester that builds RoundedImageRequest objects with ARGB_8888 decoding and the border
 * given at construction. It keys their cache entries apart from those of unrounded images, and
 * success and error go back to the superclass under the request's cache key.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class RoundedImageRequester extends ImageRequester {
    private int borderWidth;
    private int borderColor;

    public RoundedImageRequester(ImageRequestQueue q, ImageCache cache, int borderWidth, int borderColor) {
        super(q, cache);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Request<Bitmap> createRequest(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        // ARGB_8888 keeps an alpha channel for the circle's transparent corners; both callbacks
        // capture cacheKey so the superclass can match each result to its request.
        return new RoundedImageRequest(url, new NetworkResponse.SuccessListener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight,
                scaleType, Bitmap.Config.ARGB_8888, new NetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                onError(cacheKey, error);
            }
        }, borderWidth, borderColor);
    }

    @Override
    protected String getCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        // The "round" prefix stops a rounded bitmap and a plain one for the same URL and size from
        // sharing a cache entry.
        return "round" + super.getCacheKey(url, maxWidth, maxHeight, scaleType);
    }
}
