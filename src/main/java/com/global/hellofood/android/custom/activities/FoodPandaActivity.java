/*
 * Base activity that wraps each screen's layout in a shared master layout with a loading indicator
 * and an action bar. It also saves and restores the static selection state (city, area, country,
 * postcode, cart) so that state survives process recreation. setContentView stores the layout id
 * and rebuilds the master layout, inflating the subclass layout into its content area. showLoading
 * and hideLoading share a counter so overlapping loads can keep the indicator shown. The paused
 * flag, kept by onPause and onResume, stops the session-timeout dialog from showing while the
 * activity is not in front, and onStart reports the screen under getActivityName.
 */
package com.global.hellofood.android.custom.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.global.hellofood.android.R;
import com.global.hellofood.android.activities.HomeActivity;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;
import com.urbanairship.UAirship;

import java.util.ArrayList;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.services.ServiceManager;

public abstract class FoodPandaActivity extends FragmentActivity implements FoodpandaFragment.OnLoadingListener {

	/**
	 * Bundle keys; onSaveInstanceState and restoreState must use the same ones.
	 */
	private static final String CITY_BUNDLE = "city";

	private static final String CITY_LIST_BUNDLE = "city_list";

	private static final String POSTCODE_BUNDLE = "postcode";

	private static final String AREA_BUNDLE = "area";

	private static final String SHOPPING_CART = "shopping_cart";

	private static final String COUNTRY_BUNDLE = "country";

	private static final String SUBAREA_BUNDLE = "subArea";

	private View mLoadingIndicator;

	/**
	 * Number of showLoading calls not yet matched by hideLoading; never goes below zero.
	 */
	private int mLoadingIndicatorCount = 0;

	protected int layoutResID;
	
	protected boolean paused = false;
	
	/**
	 * When false, a single hideLoading hides the indicator even if other loads are still counted.
	 */
	protected boolean useCountingForProgress = false;
	
	/**
	 * Read by loadContentView, so it must be set before setContentView is called.
	 */
	protected boolean useActionBar = false;

	protected ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);

		// Runs before the subclass onCreate body continues, so subclasses already see the restored
		// PersistentData.
		restoreState(savedIntanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// PersistentData is static, so it is copied into the bundle to outlive a killed process.
		outState.putParcelable(CITY_BUNDLE, PersistentData.getSelectedCity());
		outState.putParcelableArrayList(CITY_LIST_BUNDLE, PersistentData.getCityList());
		outState.putParcelable(AREA_BUNDLE, PersistentData.getSelectedArea());
		outState.putParcelable(SUBAREA_BUNDLE, PersistentData.getSelectedSubArea());
		outState.putString(POSTCODE_BUNDLE, PersistentData.getSelectedPostcode());
		outState.putParcelable(COUNTRY_BUNDLE, PersistentData.getSelectedCountry());
		outState.putParcelable(SHOPPING_CART, ShoppingCartManager.getSingleton().getShoppingCart());
	}

	private void restoreState(Bundle savedIntanceState) {

		if (savedIntanceState != null) {

			City selectedCity = savedIntanceState.getParcelable(CITY_BUNDLE);
			PersistentData.setSelectedCity(selectedCity);

			Area selectedArea = savedIntanceState.getParcelable(AREA_BUNDLE);
			PersistentData.setSelectedArea(selectedArea);

			Area selectedSubArea = savedIntanceState.getParcelable(SUBAREA_BUNDLE);
			PersistentData.setSelectedSubArea(selectedSubArea);

			String selectedPostcode = savedIntanceState.getString(POSTCODE_BUNDLE);
			PersistentData.setSelectedPostcode(selectedPostcode);

			Country selectedCountry = savedIntanceState.getParcelable(COUNTRY_BUNDLE);
			PersistentData.setSelectedCountry(selectedCountry);

			ArrayList<City> cityList = savedIntanceState.getParcelableArrayList(CITY_LIST_BUNDLE);
			// Passed the city restored above along with the list.
			PersistentData.setCityList(cityList, selectedCity);

			ShoppingCart shoppingCart = savedIntanceState.getParcelable(SHOPPING_CART);
			// The saved cart replaces the live one only when it has a vendor and no vendor is
			// being visited, so an active cart is not overwritten.
			if (shoppingCart.getVendor() != null && ShoppingCartManager.getSingleton().getVisitingVendor() == null) {
				ShoppingCartManager.getSingleton().setShoppingCart(shoppingCart);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Registered again on every resume, so the listener points at this activity while it is in
		// front.
		ServiceManager.setOnSessionExpireListener(new ServiceManager.OnSessionExpireListener() {

			@Override
			public void onSessionExpire() {
				Log.d("analytics", "loggin out");
				onUserSessionExpire();
			}
		});
	}

	/**
	 * Used as the Google Analytics screen name; returning null sends no view.
	 */
	protected abstract String getActivityName();

	@Override
	public void setContentView(int resId) {
		layoutResID = resId;
		// Every call rebuilds the whole master layout and inflates the stored layout into it
		// again.
		loadContentView();
	}

	@Override
	public void hideLoading() {
		if (mLoadingIndicatorCount > 0) {
			--mLoadingIndicatorCount;
		}
		// E.g. two showLoading calls then one hideLoading leave the count at 1; with counting on
		// the indicator stays, with it off it hides.
		if ((mLoadingIndicatorCount <= 0 || !this.useCountingForProgress) && mLoadingIndicator != null) {
			mLoadingIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLoading() {
		++mLoadingIndicatorCount;
		if (mLoadingIndicator != null)
			mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	private void loadContentView() {

		super.setContentView(R.layout.activity_master);
		mLoadingIndicator = findViewById(R.id.loading_indicator_container);
		// Loads started before the view existed show the indicator once it is found.
		if (mLoadingIndicatorCount > 0) {
			mLoadingIndicator.setVisibility(View.VISIBLE);
		}
		RelativeLayout content = (RelativeLayout) findViewById(R.id.activity_content);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater nothing is inflated and mActionBar is left unset.
		if (inflater != null) {
			inflater.inflate(layoutResID, content, true);

			this.mActionBar = (ActionBar) findViewById(R.id.actionbar);
			// The subclass hook runs before the bar is hidden, so it gets the bar in either case.
			setActionBar(mActionBar);
			if (!this.useActionBar) {
				this.mActionBar.setVisibility(View.GONE);
				// The shadow and the spacer view are hidden along with the bar, so no gap is left
				// at the top.
				findViewById(R.id.actionbar_shadow).setVisibility(View.GONE);
				findViewById(R.id.actionbar_height_view).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Empty by default; subclasses override it to configure the bar.
	 */
	protected void setActionBar(ActionBar actionbar) {

	}

	public void onUserSessionExpire() {
	  // While paused nothing is shown, and expiry is not handled later either.
	  if(!paused) {
  		try {
  			Log.d("analytics", getResources().getString(R.string.STRING_SESSION_TIMEOUT));
  			Dialog userExpireDialog = UIUtils.createDialogMessage(this, false, true, false, "",
  					getResources().getString(R.string.STRING_SESSION_TIMEOUT), "OK", "");
  			userExpireDialog.show();
  
  			userExpireDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
  
  				@Override
  				public void onDismiss(DialogInterface dialog) {
  
  					Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
  					// CLEAR_TOP brings back an existing HomeActivity and removes the activities
  					// above it.
  					intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
  					startActivity(intent);
  				}
  			});
  		} catch (WindowManager.BadTokenException e) {
  			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
  			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			startActivity(intent);
  
  		}
	  } 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with activityStopped in onStop.
		UAirship.shared().getAnalytics().activityStarted(this);
		// No extra params; nothing is sent when getActivityName returns null.
		GoogleAnalyticsManager.trackView(this, getActivityName(), null);

	}

	@Override
	protected void onStop() {
		super.onStop();

		UAirship.shared().getAnalytics().activityStopped(this);
	}

}
