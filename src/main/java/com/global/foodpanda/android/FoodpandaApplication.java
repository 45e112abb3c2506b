package com.global.foodpanda.android;

import android.app.Application;

import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;
import com.urbanairship.UAirship;

import pt.rocket.services.ServiceManager;

/**
 * Starts the services every screen relies on, before the first activity is created.
 */
public class FoodpandaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceManager.initialize(this);
		PersistentData.loadSelectedCountry();
		ImageLoaderManager.initializeImageLoader(this);
		AdXTrackingManager.initialize(this, null);
		UAirship.takeOff(this);
	}
}
