/*
 * Configures the shared Universal Image Loader instance and keeps a static reference to it.
 * initializeImageLoader must run before getImageLoader, which returns null until then. The default
 * display options show a placeholder drawable while loading and for empty URIs, and cache images
 * in memory and on disk.
 */
package com.global.hellofood.android.utils.imageloader;

import android.content.Context;

import com.global.hellofood.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

public abstract class ImageLoaderManager {

	/**
	 * 4194304 bytes is 4 * 1024 * 1024 (4 MiB) of memory cache, against 52,428,800 bytes of disc
	 * cache.
	 */
	private static final int MEMORY_CACHE_SIZE = 4194304;
	private static final int DISC_CACHE_SIZE = 50 * 1024 * 1024;
	private static ImageLoader mImageLoader;
	Context context = null;
	
	public static ImageLoader initializeImageLoader(Context context) {
		mImageLoader=ImageLoader.getInstance();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default)
				.showImageForEmptyUri(R.drawable.img_default)
				.cacheInMemory(true) 
				.cacheOnDisc(true)
				.build();
		// The config is built from the application context rather than the given one. Five worker
		// threads run below normal priority, and LIFO order loads the most recent request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext()).threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCacheSize(MEMORY_CACHE_SIZE).discCacheSize(DISC_CACHE_SIZE)
				.build();
		mImageLoader.init(config);
		L.disableLogging();
		return mImageLoader;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
