/*
 * Base fragment that reports a screen view to analytics each time it starts, using the name that
 * subclasses return from getScreenName.
 */
package com.global.hellofood.android.custom.fragments;

import android.support.v4.app.Fragment;

import com.global.hellofood.android.analytics.GoogleAnalyticsManager;

public abstract class TrackedFragment extends Fragment{
	
	@Override
	public void onStart() {
		super.onStart();
	
		// Runs on every onStart, so returning to the screen is counted again.
		GoogleAnalyticsManager.trackView(getActivity(), getScreenName(), null);
	}

	protected abstract String getScreenName();
}
