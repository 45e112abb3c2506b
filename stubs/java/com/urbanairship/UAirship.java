// Stand-in for the Urban Airship SDK entry point (com.urbanairship.UAirship): holds the application
// context for the push stand-in and gives the analytics stand-in. Nothing is sent anywhere.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;

public class UAirship {

	private static UAirship sShared;

	private final Context mApplicationContext;
	private final Analytics mAnalytics = new Analytics();

	private UAirship(Context applicationContext) {
		mApplicationContext = applicationContext;
	}

	public static synchronized void takeOff(Application application) {
		// A new application object (a test's fresh process) takes off again.
		if (sShared == null || sShared.mApplicationContext != application.getApplicationContext()) {
			// Only keeps the context; the SDK's takeOff also loads its config options and starts
			// its services.
			sShared = new UAirship(application.getApplicationContext());
		}
	}

	public static synchronized UAirship shared() {
		if (sShared == null) {
			throw new IllegalStateException("UAirship.takeOff(Application) must be called first");
		}
		return sShared;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	public Analytics getAnalytics() {
		return mAnalytics;
	}
}
