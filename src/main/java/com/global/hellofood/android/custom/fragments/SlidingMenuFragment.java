/*
 * Home-screen fragment that, when rebuilt from saved state with a missing or empty session token,
 * sends the host activity back to the address search screen.
 */
package com.global.hellofood.android.custom.fragments;

import android.os.Bundle;

import pt.rocket.apicaller.BaseApiCaller;

public abstract class SlidingMenuFragment extends HomePageFragment {

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Restored without a session: go back to the address search
		if(savedInstanceState != null && (BaseApiCaller.sessionToken == null || BaseApiCaller.sessionToken.length() == 0)){
			mListener.setCurrentFragment("AddressSearchFragment");
		}
	}
	
}
