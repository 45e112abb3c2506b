/*
 * Image view that loads a bitmap from a URL through one ImageRequester for the whole process, held
 * in a static field. init, or the first getDefaultImageLoader call, builds it over the session
 * component and a BitmapMemoryCache, and release drops it. Each load cancels this view's previous
 * request and shows the placeholder or nothing. It then asks the given loader for the bitmap at
 * the view's current size, and the listener sets the bitmap once it arrives. The other load
 * methods all pass through to loadImage.
 */
package com.global.foodpanda.android.custom.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.BitmapMemoryCache;
import unnamed.ImageRequester;

/**
 * An image view loading its picture from a URL through the app's image loader (one per process,
 * on the session's request queue, with an in-memory bitmap cache). The placeholder shows while
 * loading, on failure, and when the user turned image downloads off.
 */
public class FPImageView extends ImageView {
    /**
     * Shared by every view in the process; null until init and again after release.
     */
    private static ImageRequester defaultImageLoader;
    /**
     * This view's request in flight, kept so a newer load can cancel it before the old bitmap
     * lands.
     */
    private ImageLoader.ImageContainer request;

    public FPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void init(Context context) {
        if (defaultImageLoader == null) {
            defaultImageLoader = new ImageRequester(AppSession.getComponent(), new BitmapMemoryCache());
        }
    }

    public static ImageRequester getDefaultImageLoader() {
        if (defaultImageLoader == null) {
            init(null);
        }
        return defaultImageLoader;
    }

    public static void release() {
        defaultImageLoader = null;
    }

    public void loadImage(String url, ImageRequester loader) {
        loadImage(url, 0, loader);
    }

    public void loadImage(String url, final int placeholder, ImageRequester loader) {
        // Cancelling first stops a reused view from later showing the bitmap of its previous URL.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
        if (placeholder != 0) {
            setImageResource(placeholder);
        } else {
            setImageDrawable(null);
        }
        // An empty URL, no loader, or image downloads turned off in AppConfig leave only the
        // placeholder.
        if (url == null || url.isEmpty() || loader == null || !AppConfig.isShouldDownloadImages()) {
            return;
        }
        // The view's current width and height are the maximum size; before layout both are 0,
        // which Volley treats as no limit.
        request = loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The listener may first be called without a bitmap while the image is fetched, so
                // only a real bitmap replaces the placeholder.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, getWidth(), getHeight());
    }

    public void loadImageUrl(String url, ImageRequester loader) {
        loadImage(url, 0, loader);
    }

    public void loadImageWithPlaceholder(String url, int placeholder, ImageRequester loader) {
        loadImage(url, placeholder, loader);
    }

    public void setImageUrl(String url, int placeholder, ImageRequester loader) {
        loadImage(url, placeholder, loader);
    }
}
