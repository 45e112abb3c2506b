/*
 * Keeps a process-wide reference to the application object and, in onCreate, starts the shared
 * services in a fixed order before any activity runs. The static getters read that reference, so
 * they return null or throw until onCreate has stored it. The country setup runs in two steps: the
 * selected country is loaded from persistent data early, and the configuration is loaded only
 * after the preference store is initialised.
 */
package com.global.foodpanda.android;

import android.app.Application;
import android.content.Context;

import com.appboy.Appboy;

import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;
import com.urbanairship.UAirship;

import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.PreferencesStore;
import unnamed.Translator;

import pt.rocket.services.ServiceManager;

/**
 * Starts the services every screen relies on, before the first activity is created.
 */
public class FoodpandaApplication extends Application {
	/**
	 * Set in onCreate; null before it runs.
	 */
	private static FoodpandaApplication sInstance;

	public static FoodpandaApplication getInstance() {
		return sInstance;
	}

	public static Context getAppContext() {
		// Throws NullPointerException if called before onCreate has stored sInstance.
		return sInstance.getApplicationContext();
	}

	public static Context getContext() {
		return sInstance;
	}

	public static Appboy getAppboy() {
		return Appboy.getInstance(sInstance);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so that the services started below, and anything they call back into, can
		// already use the static getters.
		sInstance = this;
		ServiceManager.initialize(this);
		PersistentData.loadSelectedCountry();
		ImageLoaderManager.initializeImageLoader(this);
		AdXTrackingManager.initialize(this, null);
		UAirship.takeOff(this);
		// Must run before the next line, which reads the selected country code from this store.
		PreferencesStore.init(this);
		AppConfig.loadConfiguration(PreferencesStore.getSelectedCountryCode());
		AppSession.init(this);
		Translator.loadResourceIds(this);
		AnalyticsTracker.initTagManager(this);
	}
}
