/*
 * Base for home-screen fragments that drive the host activity through HomeActivityActions. The
 * listener is bound on attach and cleared on detach. Stopping always hides the logout and filter
 * buttons, so each fragment must turn them back on itself.
 */
package com.global.hellofood.android.custom.fragments;

import android.app.Activity;

import com.global.hellofood.android.fragments.homepage.RestaurantsListFragment;

public abstract class HomePageFragment extends FoodpandaFragment {

	protected HomeActivityActions mListener;

	public interface HomeActivityActions {
		public void setFilterButtonVisibility(boolean show);
		public void setLogoutButtonVisibility(boolean show);
		public void countryChanged();
		public void setCurrentTitle(String title);
		public void setCurrentTitleImage();
		public void setCurrentFragment(String fragment);
		public void showLastFragment();
		public void addSearchFragment(RestaurantsListFragment searchFragment);
		public void showProfile();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement HomeActivityActions, or this cast throws
		// ClassCastException.
		mListener= (HomeActivityActions) activity;

	}

	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStop comes before onDetach, so mListener is still set here.
		mListener.setLogoutButtonVisibility(false);
		mListener.setFilterButtonVisibility(false);
	}

	public void onFilterClicked(){

	}
	
	public void onUserLoggedOut(){
		
	}
}
