/*
 * Base for restaurant-screen fragments that call into the host activity through
 * RestaurantActivityActions. The listener is bound on attach and cleared on detach. Each resume
 * turns the activity's info button on; subclasses may override onCategoryChanged to react to a new
 * menu category.
 */
package com.global.hellofood.android.custom.fragments;

import android.app.Activity;

import com.global.hellofood.android.fragments.restaurant.RestaurantHeaderFragment;

import java.util.ArrayList;

import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuCategory;

public abstract class RestaurantFragment extends FoodpandaFragment  {


	public static final String TAG = "RestaurantFragment";
	protected RestaurantActivityActions mListener;

	public interface RestaurantActivityActions extends RestaurantHeaderFragment.RestaurantHeaderActivityActions{

		public void updateShoppingCartData();

		public void setCategory(MenuCategory menuCategory);
		public ArrayList<MenuCategory> getMenuCategories();
		public void updateCategoryFragment();
		public void setMenu(Menu menu, ArrayList<MenuCategory> categories);
		public void setMenuTitle(String title);
		public void setMenuTitleCategories();
		public void setInfoButtonVisibility(boolean show);
	}

	public void onCategoryChanged(MenuCategory category){

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement RestaurantActivityActions, or this cast throws
		// ClassCastException.
		mListener = (RestaurantActivityActions) activity;

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so a fragment that wants the info button hidden must hide it again
		// after calling super.onResume.
		mListener.setInfoButtonVisibility(true);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;
	}
}
