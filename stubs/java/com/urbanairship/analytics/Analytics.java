// Stand-in for Urban Airship analytics (com.urbanairship.analytics.Analytics): counts the started
// activities and logs the app going to the foreground or background. Nothing is sent anywhere.
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

	private static final String TAG = "UAirship";

	private int mStartedActivities;

	public void activityStarted(Activity activity) {
		if (mStartedActivities++ == 0) {
			Log.d(TAG, "App foreground: " + activity.getClass().getSimpleName());
		}
	}

	public void activityStopped(Activity activity) {
		if (mStartedActivities > 0 && --mStartedActivities == 0) {
			Log.d(TAG, "App background: " + activity.getClass().getSimpleName());
		}
	}
}
