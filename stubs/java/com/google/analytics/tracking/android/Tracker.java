// Stand-in for the Google Analytics v3 tracker (com.google.analytics.tracking.android.Tracker):
// keeps the values set on it, and send() merges them into the hit, logs it and records it in
// memory. Nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GoogleAnalytics";

	private final Map<String, String> mValues = new HashMap<String, String>();
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	/**
	 * A null value removes the key.
	 */
	public synchronized void set(String key, String value) {
		if (value == null) {
			mValues.remove(key);
		} else {
			mValues.put(key, value);
		}
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mValues);
		if (params != null) {
			hit.putAll(params);
		}
		mSentHits.add(hit);
		Log.d(TAG, "hit " + hit);
	}

	/**
	 * The hits passed to send so far, oldest first.
	 */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(mSentHits);
	}
}
