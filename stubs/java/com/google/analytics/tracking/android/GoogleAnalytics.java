// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GoogleAnalytics): hands
// out one default Tracker, which records hits and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Tracker mDefaultTracker = new Tracker();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker getDefaultTracker() {
		return mDefaultTracker;
	}
}
