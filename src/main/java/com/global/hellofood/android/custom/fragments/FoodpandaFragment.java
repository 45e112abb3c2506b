/*
 * Base fragment that ties a screen to its host activity. On attach, it takes the activity as the
 * loading-indicator listener and reads a navigation context from the activity's intent extras. It
 * keeps a paused flag that mirrors onPause/onResume and counts nested loading requests, so the
 * indicator is shown once and hidden only when every request has ended.
 */
package com.global.hellofood.android.custom.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.global.hellofood.android.utils.NavigationActionContext;

import pt.rocket.framework.Constants;

public abstract class FoodpandaFragment extends TrackedFragment{

	private OnLoadingListener onLoadingListener;
	/**
	 * Number of showLoading calls not yet balanced by hideLoading; it never goes below zero.
	 */
	private int loadingsRequested = 0;
	protected NavigationActionContext navigationContext;
	protected boolean paused = true;
	
	public static interface OnLoadingListener{
		public void showLoading();
		public void hideLoading();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement OnLoadingListener, or this cast throws
		// ClassCastException.
		onLoadingListener = (OnLoadingListener) activity;
		
		if(activity.getIntent().getExtras() != null)
			navigationContext = (NavigationActionContext) activity.getIntent().getExtras().get(Constants.BUNDLE_NAVIGATION_ACTION_CONTEXT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		navigationContext = null;
	}
	
	public void removeNavigationContext(){
		if(getActivity() != null && getActivity().getIntent().getExtras() != null)
			getActivity().getIntent().removeExtra(Constants.BUNDLE_NAVIGATION_ACTION_CONTEXT);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}
	
	/**
	 * Only the first of nested requests shows the indicator. For example, two calls show it once
	 * and leave the count at 2.
	 */
	public void showLoading() {
		if(loadingsRequested == 0 && onLoadingListener != null)
			onLoadingListener.showLoading();
		
		loadingsRequested++;
	}

	/**
	 * Extra calls at count 0 are ignored. With a count of 2, the first call drops it to 1 and
	 * keeps the indicator, and the second hides it.
	 */
	public void hideLoading() {
		if(loadingsRequested > 0){
			loadingsRequested--;
			if(loadingsRequested == 0 && onLoadingListener != null)
				onLoadingListener.hideLoading();
		}
	}
}
