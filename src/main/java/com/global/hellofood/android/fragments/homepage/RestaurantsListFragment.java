/*
 * Shows the vendors for the selected sub-area and opens a chosen vendor's page. On attach, the
 * creation arguments are read, the chosen area is stored as the persisted sub-area, and a vendor
 * search starts whose reply fills the list adapter. Because of this, the adapter exists before
 * onCreateView hands it to the ListView. After each search reply, a pending navigation context may
 * open one vendor through the same path as a row tap: the vendor's own open flag, then today's
 * schedule, then the restaurant screen. On resume the title, cart area and reorder row are
 * refreshed, and an accepted filter screen re-applies the adapter filters.
 */
package com.global.hellofood.android.fragments.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.hellofood.android.FilterActivity;
import com.global.hellofood.android.R;
import com.global.hellofood.android.activities.RestaurantActivity;
import com.global.hellofood.android.adapters.RestaurantListAdapter;
import com.global.hellofood.android.custom.fragments.SlidingMenuFragment;
import com.global.hellofood.android.utils.NavigationActionContext;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.GetTodayScheduleApiCall;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.CustomerOrder;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.framework.objects.VendorList;
import pt.rocket.framework.objects.VentureSchedule;
import pt.rocket.services.ServiceManager;

public class RestaurantsListFragment extends SlidingMenuFragment {
	
	public static final String TAG = "RestaurantsListFragment";
	
	/**
	 * Request code that pairs the filter screen launch with its result in onActivityResult.
	 */
	private static final int FILTER_INTENT_CODE = 102;

	private ListView restaurantListView;

	private RestaurantListAdapter adapter = null;

	/**
	 * Read from the arguments in initAdapter and passed to onInitialize, where true picks the
	 * forced search variant.
	 */
	private boolean forceCall;

	/**
	 * Title shown for the screen; when no argument provides it, the selected sub-area's title is
	 * used.
	 */
	private String cityArea;

	/**
	 * Taken from the cart manager in onCreate; onResume sets its area to the persisted sub-area.
	 */
	private ShoppingCart shoppingCart;
	
	/**
	 * Builds the fragment without an area argument, so initAdapter keeps the persisted sub-area.
	 */
	public static RestaurantsListFragment getInstance(boolean forceCall, String cityArea) {
		RestaurantsListFragment fragment = new RestaurantsListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(Constants.BUNDLE_FORCE_CALL_TAG, forceCall);
		bundle.putString(Constants.BUNDLE_CITY_AREA_TAG, cityArea);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}

	
	/**
	 * Like the other factory, but the given area goes into the arguments and becomes the persisted
	 * sub-area when the fragment attaches.
	 */
	public static RestaurantsListFragment getInstance(boolean forceCall, String cityArea, Area selectedArea) {
		RestaurantsListFragment fragment = new RestaurantsListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(Constants.BUNDLE_FORCE_CALL_TAG, forceCall);
		bundle.putString(Constants.BUNDLE_CITY_AREA_TAG, cityArea);
		bundle.putParcelable(Constants.BUNDLE_AREA_TAG, selectedArea);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}

	/**
	 * Creates the adapter and starts the first vendor search; it does nothing while no activity is
	 * attached.
	 */
	private void initAdapter() {
		FragmentActivity activity = getActivity();
		
		if (activity != null) {
			adapter = new RestaurantListAdapter(activity);
			
			if(getActivity().getIntent().getExtras() != null) {
				getActivity().getIntent().getExtras().remove(Constants.BUNDLE_NAVIGATION_ACTION_CONTEXT);
			}
			
			Area area = PersistentData.getSelectedSubArea();
			
			Bundle bundle = getArguments();

			if(bundle !=null ) { 
				forceCall = bundle.getBoolean(Constants.BUNDLE_FORCE_CALL_TAG, false);
				// The area argument overrides the persisted one; when it is absent the persisted
				// sub-area is read again. Persisting a given area here keeps onInitialize's
				// coordinate lookup on the same area as its area parameter.
				area = bundle.getParcelable(Constants.BUNDLE_AREA_TAG);
				cityArea = bundle.getString(Constants.BUNDLE_CITY_AREA_TAG);
				if(area != null){
					PersistentData.setSelectedSubArea(area);
				} else {
					area = PersistentData.getSelectedSubArea();
				}
			}
			
			// Fall back to the area title when no title was given
			if(cityArea == null){
				cityArea = area.getTitle();
			}
			
			onInitialize(area, forceCall);
		}
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreate and onCreateView, so the adapter is ready when the list view is
		// built.
		initAdapter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shoppingCart = ShoppingCartManager.getSingleton().getShoppingCart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_restaurant_list, null);
		
		restaurantListView = (ListView) view.findViewById(R.id.restaurant_list_container);
		restaurantListView.setAdapter(adapter);
		
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (cityArea == null) {
			cityArea = PersistentData.getSelectedSubArea().getTitle();
		}
		
		mListener.setCurrentTitle(cityArea);
		mListener.setFilterButtonVisibility(true);
		
		// Ties the cart to whichever sub-area initAdapter stored.
		shoppingCart.setArea(PersistentData.getSelectedSubArea());
		
		Log.i("CITY AREA", "rl1> area = " +PersistentData.getSelectedSubArea().getTitle());
		showReorderContainer();
		mListener.setCurrentTitle(cityArea);
		Log.i("CITY AREA", " = "+cityArea);
		
		// A new listener replaces the previous one on each resume; disabled rows are ignored, and
		// taps pass no navigation context.
		restaurantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (view.isEnabled()) {
					Vendor vendor = adapter.getItem(position);
					onRestaurantClick(vendor, null);
				}
			}
		});
		
		Log.d("area id", "init with "+PersistentData.getSelectedSubArea().getId());
	}

	
	/** Opens the vendor requested by the pending navigation context, then clears the context. */
	private void parseNavigationContext() {
		
		if(navigationContext != null) {
			// Actions 3, 4, 5 and 6 open the vendor whose code matches, if the adapter has it; any
			// other action is dropped. Either way the context is cleared here and through
			// removeNavigationContext, so later replies find nothing to handle.
			if (navigationContext.getAction() == 4 || navigationContext.getAction() == 6
					|| navigationContext.getAction() == 3 || navigationContext.getAction() == 5) {
				// it should open the details page; with the given info
				Vendor vendor = adapter.getVendorByCode(navigationContext.getVendorCode());
				
				if (vendor != null) {
					onRestaurantClick(vendor, navigationContext);
				}
			}

			navigationContext = null;
			removeNavigationContext();
		}
	}
	
	
	/**
	 * Shows the loading state and asks for today's schedule with no parameters; only an open
	 * schedule leads to the vendor. A closed schedule shows a dialog whose format string gets the
	 * app name. If makeCall returns false no reply will come, so the loading state is hidden at
	 * once.
	 */
	public void checkIfFoodpandaIsOpenAndGoToVendor(final Vendor vendor, final NavigationActionContext navigation) {
		
		showLoading();
		
		boolean success = GetTodayScheduleApiCall.getSingleton().makeCall(new HashMap<String, String>(), new BaseApiCaller.onCompletedListerner<Object>() {
			
			@Override
			public void onSuccess(Object successObject) {
				VentureSchedule todaySchedule = (VentureSchedule) successObject;
				if (todaySchedule.isOpened()) {
					goToVendor(vendor, navigation);
				} else if (!paused) {
					// Read only while not paused: a fragment left before the reply has no resources.
					String errormsg = getString(R.string.STRING_ERROR_FOODPANDA_CLOSED);
					errormsg = String.format(errormsg, getString(R.string.app_name));
					
					UIUtils.createDialogMessage(getActivity(), false, false, false, "", errormsg, "", "").show();
				}
				
				hideLoading();
			}
			
			@Override
			public void onFail(ApiError error) {
				// Both hiding the loading state and the connection dialog happen only while the
				// fragment is not paused.
				if (!paused) {
					hideLoading();
					
					String errorMsg = String.format(
							getString(R.string.error_connecting_to_the_app), 
							getString(R.string.app_name));
					
					UIUtils.createDialogMessage(getActivity(), false, false, false, "", errorMsg, "", "").show();
				}
			}
		});
		
		if (!success) {
			hideLoading();
		}
	}
	
	
	private void goToVendor(Vendor vendor, NavigationActionContext navigation) {
		// Guards replies that arrive after the fragment left its activity. The visiting vendor is
		// set on the cart manager before the restaurant screen starts, and the navigation context
		// is attached only when present.
		if (isAdded()) {
			ShoppingCartManager.getSingleton().setVisitingVendor(vendor);
			Intent returnIntent = new Intent(getActivity(), RestaurantActivity.class);

			if (navigation != null) {
				returnIntent.putExtra(Constants.BUNDLE_NAVIGATION_ACTION_CONTEXT, navigation);
			}

			startActivity(returnIntent);
		}
	}
	
	
	/**
	 * Checks the vendor's own open flag first: only open vendors reach the schedule request, and
	 * closed ones get a closed-restaurant dialog unless the fragment is paused.
	 */
	private void onRestaurantClick(Vendor vendor, NavigationActionContext navigation) {
		if (vendor.isOpen()) {
			checkIfFoodpandaIsOpenAndGoToVendor(vendor, navigation);
		} else {
			if (!paused) {
				Dialog dialog = UIUtils.createDialogMessage(getActivity(), true, false, false, 
						getString(R.string.STRING_RESTAURANT_CLOSED_POPUP_TITLE), 
						getString(R.string.STRING_RESTAURANT_CLOSED_POPUP_MESSAGE), "", "");
				dialog.show();
			}
		}
	}
	/**
	 * Searches vendors for the area and fills the adapter; the loading state shown here is hidden
	 * in each reply branch.
	 */
	public void onInitialize(final Area area, boolean force) {

		Log.d("FoodPanda", "Initializing the vendor data");

		HashMap<String, String> values = new HashMap<String, String>();

		// With location polygons on, the query sends the persisted sub-area's coordinates as text,
		// so a latitude of 12.5 becomes "12.5"; otherwise only the area id is sent.
		if (ServiceManager.ConfigurationService().isLocationPolygons()) {
			
			double lat = PersistentData.getSelectedSubArea().getLatitude();
			double lon = PersistentData.getSelectedSubArea().getLongitude();

			Log.i("GOT HERE", "POLYGON LAT " + lat + " LONG "+lon);

			values.put("lat", "" + lat);
			values.put("lng", "" + lon);
		} else {
			values.put("area_id", "" + area.getId());
		}

		boolean success = false;
		
		Log.d("FoodPanda", "Going to force the call " + force + " and area is " + area.getId() + " and values are " + values.toString());
		showLoading();
		
		// The forced search passes true as an extra argument and, on success, keeps cityArea as
		// the title; the normal search shows the area's own title instead.
		if (force) {
			success = ServiceManager.SearchVendorService().search(values, true, new BaseApiCaller.onCompletedListerner<VendorList>() {
				@Override
				public void onSuccess(VendorList successObject) {
					Log.d("FoodPanda", "Call successful " + successObject.getVendors().size());
					adapter.updateValues(successObject.getVendors());

					Log.i("CITY AREA", "rl2> area = " +area.getTitle());
					mListener.setCurrentTitle(cityArea);
					hideLoading();
					
					Log.d("restaurant_list", "initiazing the navigation context");
					parseNavigationContext();
				}

				@Override
				public void onFail(ApiError error) {
					// The navigation context is consumed even when the search fails, before any
					// dialog is built.
					parseNavigationContext();
					
					if (!paused) {
						Log.d("restaurant_list", "got an error in the response response");
						Dialog dialog;
						if(error != null) {
							// Error code 3 and a missing error both show the postcode-not-found
							// message; any other error shows its own message.
							if(error.getCode() == 3){
								
								dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
								
							} else {
								dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", error.getMessage(), "", "");
							}
							
						}
						else {
							dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
						}
						
						dialog.show();
					}
					
					hideLoading();
				}
			});
		} else {
			success = ServiceManager.SearchVendorService().search(values, new BaseApiCaller.onCompletedListerner<VendorList>() {
				@Override
				public void onSuccess(VendorList successObject) {
					adapter.updateValues(successObject.getVendors());
					
					Log.d("restaurant_list", "pre  start filtiring " + successObject.getTotalVendors());
					mListener.setCurrentTitle(area.getTitle());

					parseNavigationContext();
					hideLoading();
				}

				@Override
				public void onFail(ApiError error) {
					parseNavigationContext();

					// Unlike the forced branch, this also skips the dialog once the fragment is
					// detached.
					if (!paused && !isDetached()) {
						Log.d("restaurant_list", "got an error in the response response");
						Dialog dialog;
						if (error != null) {
							if (error.getCode() == 3) {
								dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
							} else {
								dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", error.getMessage(), "", "");
							}
							
						} else {
							dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");	
						}
						
						dialog.show();
					}

					hideLoading();
				}
			});
		}

		// No reply will come when the search was not issued, so the screen is left through the
		// activity's back handling.
		if (!success) {
			hideLoading();
			getActivity().onBackPressed();
		}
	}

	//[!] Responsible to check status of the customer and if he has a order from past to show re order button(s)
	public void showReorderContainer() {
		// With a logged-in customer, the reorder row is shown only when the order list has at
		// least one entry, and a failed request hides it; with no customer it is hidden at once.
		Customer customer = ServiceManager.CustomerService().getCustomer();

		if(customer!=null){

			showLoading();

			boolean success = ServiceManager.CustomerService().getOrders(customer.getCode(), new BaseApiCaller.onCompletedListerner<ArrayList<CustomerOrder>>() {				
				@Override
				public void onSuccess(ArrayList<CustomerOrder> orders) {
					Log.w("RestaurantsListFragment", "Number of customer order: "+orders.size());

					if (orders.size()>0) {
						Log.w("RestaurantsListFragment", "Going to show the  reorder button");
						adapter.setShowReorderItem(true);
					} else {
						Log.w("RestaurantsListFragment", "Going to hide the  reorder button");
						adapter.setShowReorderItem(false);
					}

					hideLoading();
				}

				@Override
				public void onFail(ApiError error) {
					Log.w("RestaurantsListFragment", "Error getting the orders");
					adapter.setShowReorderItem(false);

					hideLoading();
				}
			});

			// An unissued request hides the loading state and leaves the reorder row as it was.
			if (!success) {
				hideLoading();
			}

		}else{
			// Hide it since it is not logged in
			Log.w("RestaurantsListFragment", "Customer not logged in");
			adapter.setShowReorderItem(false);
		}
	}


	@Override
	public void onFilterClicked() {
		Intent intent = new Intent(getActivity(), FilterActivity.class);

		// Opened for a result so onActivityResult can recognize this launch by FILTER_INTENT_CODE.
		startActivityForResult(intent, FILTER_INTENT_CODE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an accepted filter screen re-applies the filters; the adapter check covers a result
		// arriving when no adapter was created.
		if (requestCode == FILTER_INTENT_CODE && resultCode == Activity.RESULT_OK) {
			if (adapter != null) {
				adapter.updateAdapterFilters();
			}
		}
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.restaurants_list_screen);
	}

	@Override
	public void onUserLoggedOut() {
		// Re-runs the customer check so the reorder row follows the logged-out state.
		if (adapter != null) {
			showReorderContainer();
		}
	}
	
}
