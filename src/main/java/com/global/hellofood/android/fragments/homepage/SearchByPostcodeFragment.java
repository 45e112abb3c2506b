/*
 * Lets the user find restaurants either by typing a postcode or by using the device location, and
 * shows a city picker when a city list is available. A search can start from the button, the
 * keyboard Go/Enter key, or geocoded coordinates. Each one goes to the area service with
 * areaListener. On success, the first area's id becomes an "area_id" filter for the vendor search,
 * and that search's success saves the postcode and sub-area and hands a RestaurantsListFragment to
 * mListener. mSelectedPostCode, mSelectedSubArea and mCity are shared state: setSearchField,
 * updateSelectedSubArea and updateSelectedCity keep them in step with the views. The load and save
 * methods move the postcode and sub-area to and from storage keyed by mCurrentCountryCode.
 */
package com.global.hellofood.android.fragments.homepage;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.R;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.dialogs.CitySelectionDialog;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.SharedPreferencesData;
import com.global.hellofood.android.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.VendorList;
import pt.rocket.services.ServiceManager;

/**
 * Registered as the click listener for the search button, the current-location view and the city
 * container, so onClick dispatches on the view id.
 */
public class SearchByPostcodeFragment extends BaseSearchWithLocationFragment implements View.OnClickListener {

	private static final String TAG = "SearchByPostcodeFragment";

	private TextView searchField;
	private RelativeLayout searchButton = null;
	private ImageView searchNumber;
	private View clearSearchFieldButton;
	/**
	 * Starts as "" so the equals("") checks have a value before loadData or a search replaces it;
	 * setSearchField writes it together with the field text.
	 */
	private String mSelectedPostCode = "";
	private Area mSelectedSubArea = new Area();

	// City fields
	private ViewGroup mCityField;
	private TextView mCityTextField;
	private TextView mCityLabelTextView;
	/**
	 * Starts as an empty City so setCityField can read a title before any selection;
	 * updateSelectedCity also replaces null with an empty City.
	 */
	private City mCity = new City();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.component_search_vendors_by_postcode, null);
		// initiateView must run first, because updateCityArea and setSearchField use the views it
		// looks up.
		initiateView(view);
		updateCityArea();
		return view;
	}

	private void initiateView(View view) {

		mCityField = (ViewGroup) view.findViewById(R.id.cityContainer);
		mCityTextField = (TextView) mCityField.findViewById(R.id.fieldTextView);
		mCityLabelTextView = (TextView) mCityField.findViewById(R.id.labelTextView);
		mCityTextField.setHint(R.string.choose_city_label);
		mCityLabelTextView.setText(R.string.register_city);
		setCityField();
		searchField = (TextView) view.findViewById(R.id.search_field);
		searchNumber = (ImageView) view.findViewById(R.id.numberAddress);
		clearSearchFieldButton = view.findViewById(R.id.button_clear_search_field);
		mCityField.setOnClickListener(this);
		clearSearchFieldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchField("");
			}
		});
		searchButton = (RelativeLayout) view.findViewById(R.id.search_button);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the Go action or a hardware Enter, and returns true for both, so the
				// key is consumed even when the field is empty and nothing is searched.
				if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (!searchField.getText().toString().equals("")) {
						Log.i("GOT EVENT ", " HERE ");
						// performClick sends the request through onClick's search_button case, so
						// the keyboard and the button share one search path.
						searchButton.performClick();
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					}

					return true;
				}
				return false;
			}
		});

		View getLocation = view.findViewById(R.id.current_location);
		searchButton.setOnClickListener(this);
		getLocation.setOnClickListener(this);

		// Puts back a postcode held from an earlier load or search.
		if (!mSelectedPostCode.equals("")) {
			setSearchField(mSelectedPostCode);
		}
	}

	/**
	 * With no cities the picker is hidden, and with exactly one it is chosen automatically;
	 * setSearchField runs last so the step icon matches the picker's final visibility.
	 */
	private void updateCityArea() {
		ArrayList<City> cities = PersistentData.getCityList();
		if (cities == null || cities.size() == 0) {
			mCityField.setVisibility(View.GONE);
		} else {
			mCityField.setVisibility(View.VISIBLE);
			if (cities.size() == 1) {
				updateSelectedCity(cities.get(0));
			}
		}
		setSearchField(mSelectedPostCode);
	}

	/**
	 * A non-empty city title gets the completed icon; a null mCity or an empty or null title shows
	 * blank text with the plain icon.
	 */
	private void setCityField() {
		String title = "";
		if (mCity != null) {
			title = mCity.getTitle();
		}
		int drawable = R.drawable.ico_fieldtwo_completed;
		if (title == null || title.length() == 0) {
			title = "";
			drawable = R.drawable.ico_fieldtwo;
		}
		mCityLabelTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		mCityTextField.setText(title);
	}

	@Override
	public void setTexts(View view) {
		if (view != null) {
			searchField.setHint(getResources().getString(R.string.STRING_ENTER_POSTCODE));
		}
	}

	@Override
	public String getFormattedAddress() {
		return searchField.getText().toString();
	}

	@Override
	public void onClick(View v) {

		// The input method manager is fetched before the switch because several cases show or hide
		// the keyboard; getActivity must be non-null here.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		switch (v.getId()) {

		case R.id.search_button:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// An empty field shows an error toast instead of calling the service.
			if (!searchField.getText().toString().equals("")) {
				showLoading();

				GoogleAnalyticsManager.triggerEvent(getActivity(), getString(R.string.ga_search_label), getResources().getString(
						R.string.ga_postcode_label), getResources().getString(R.string.ga_landpage_label), 0l);
				mSelectedPostCode = searchField.getText().toString();
				// areaSearch reports whether the request started, and the loading indicator is
				// hidden at once when it did not.
				boolean started = ServiceManager.AreaService().areaSearch(false,
						mSelectedPostCode, -1, -1, areaListener);
				if (!started) {
					hideLoading();
				}

			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.STRING_ERROR_POSTCODE), Toast.LENGTH_LONG).show();
			}
			Log.i("SEARCH BUTTON ACTIVATED", " NOW ");

			break;
		case R.id.clear_text_icon:
			setSearchField("");
			searchField.setCursorVisible(true);
			imm.showSoftInput(searchField, 0);
			break;
		case R.id.current_location:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			getLocationAndGoToRestaurants();
			break;
		case R.id.cityContainer:
			showCitySelectionDialog();
			break;

		default:
			break;
		}
	}

	private void showCitySelectionDialog() {
		ArrayList<City> cityList = PersistentData.getCityList();
		if (cityList != null && cityList.size() > 1) {
			CitySelectionDialog dialogCitySpinner = new CitySelectionDialog(
					getActivity(), cityList,
					new CitySelectionDialog.OnCitySelectedListener() {

						@Override
						public void onItemSelected(City item) {
							// Reacts only when the chosen city differs by id from the current one;
							// it then clears the sub-area and the postcode, which were tied to the
							// previous city.
							if (item == null || mCity == null || item.getId() != mCity.getId()) {
								updateSelectedCity(item);
								updateSelectedSubArea(new Area());
								setSearchField("");
							}
						}
					});
			if (mCity != null && mCity.getId() != -100) {
				dialogCitySpinner.setSelectedItem(mCity);
			}
			dialogCitySpinner.show();
		} else if (cityList != null && cityList.size() == 1) {
			City city = cityList.get(0);
			if (mCity == null || mCity.getId() != city.getId()) {
				updateSelectedCity(city);
			}
		}
	}

	@Override
	protected void goToRestaurantList(double latitude, double longitude) {
		executeSearchBasedOnCoords(latitude, longitude);

	}

	private void executeSearchBasedOnCoords(double latitude, double longitude) {
		Log.i("LOCATION", "My current location is: " + "Latitud = " + latitude
				+ "Longitud = " + longitude);
		// Coordinates are handled only when the configuration has a location group type; otherwise
		// the method returns without showing loading.
		if (ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType() != null) {

			showLoading();

			Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
			List<Address> address = null;
			if (geoCoder != null) {
				try {
					// Geocoder.getFromLocation is synchronous and asks for at most 10 addresses,
					// so this call waits until results arrive or an IOException is thrown.
					address = geoCoder.getFromLocation(latitude, longitude, 10);
				} catch (IOException e1) {
					// After an IOException, address stays null, so the block below is skipped and
					// the dialog here is the only feedback.
					e1.printStackTrace();
					if (!paused) {
						Dialog dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getActivity().getResources()
								.getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
						dialog.show();
					}
					hideLoading();
				}
				if (address != null) {
					setUrbanAirShipLongitudeAndLatitudeTag(latitude, longitude);
					String postCode = null;
					// Uses the first address's postal code when present, or else the first later
					// address that has one; for example, with three addresses where only the third
					// has a code, that code is used.
					if (address.size() > 0) {

						if (address.get(0).getPostalCode() == null) {
							for (int i = 1; i < address.size(); i++) {
								if (address.get(i).getPostalCode() != null) {
									postCode = address.get(i).getPostalCode();
									break;
								}
							}
						} else {
							postCode = address.get(0).getPostalCode();
						}
						if (postCode != null) {
							// Writes the postcode into the field first, so the vendor-search
							// success handler, which rereads the field, saves this geocoded value.
							setSearchField(postCode);
							ServiceManager.AreaService().areaSearch(
									false, postCode,
									-1, -1,
									areaListener);
							Log.i("CURRENT LOCATION POSTCODE", " "
									+ postCode + " " + address.get(0).getCountryName()
									+ " " + address.get(0).getPostalCode());
						} else {
							Toast.makeText(getActivity(), R.string.STRING_ERROR_GEOLOCATION, Toast.LENGTH_LONG)
									.show();
							hideLoading();
						}
					} else {
						Toast.makeText(getActivity(), R.string.STRING_ERROR_GEOLOCATION, Toast.LENGTH_LONG).show();
						searchField.setCursorVisible(true);
						hideLoading();
					}

				}
			}
		}
	}

	/**
	 * 
	 * @return true if the city selection is visible.
	 */
	private boolean isCityFieldVisible() {
		return mCityField.getVisibility() == View.VISIBLE;
	}

	/**
	 * Keeps mSelectedPostCode equal to the displayed text. The step icon is a "three" variant when
	 * the city picker is visible and a "two" variant otherwise, and it is completed only for a
	 * non-empty name; for example, a visible picker with "" gives ico_fieldthree.
	 */
	private void setSearchField(String name) {
		mSelectedPostCode = name;
		searchField.setText(name);
		int drawable;
		if (isCityFieldVisible()) {
			drawable = R.drawable.ico_fieldthree_completed;
		} else {
			drawable = R.drawable.ico_fieldtwo_completed;
		}
		if (name == null || name.length() == 0) {
			if (isCityFieldVisible()) {
				drawable = R.drawable.ico_fieldthree;
			} else {
				drawable = R.drawable.ico_fieldtwo;
			}
		}
		searchNumber.setImageResource(drawable);
	}

	// /////////////////Logic below
	// ////////////////////////////////////////////

	private BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>> areaListener = new BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>>() {

		@Override
		public void onSuccess(SparseArrayCompat<ArrayList<Area>> obj) {
			// Only the first key's list is used, and its first element is read, so that list is
			// expected to be non-empty.
			if (obj != null && obj.size() > 0) {
				int key = obj.keyAt(0);
				Area area = obj.get(key).get(0);
				HashMap<String, String> searchFilters = new HashMap<String, String>();
				searchFilters.put("area_id", "" + area.getId());
				// Sub-area and city are taken from the found area before the vendor search, so
				// saveDataToPersistentData on success stores this area.
				updateSelectedSubArea(area);
				updateSelectedCity(getCityById(area.getCityId()));
				BaseApiCaller.onCompletedListerner<VendorList> vendorListener = new BaseApiCaller.onCompletedListerner<VendorList>() {

					@Override
					public void onSuccess(VendorList obj) {
						// Rereads the field rather than keeping the earlier value, so the saved
						// postcode and the one passed to the list fragment match the text shown.
						mSelectedPostCode = getFormattedAddress();
						saveDataToPersistentData();
						RestaurantsListFragment fragment = RestaurantsListFragment.getInstance(false, mSelectedPostCode);
						mListener.addSearchFragment(fragment);
						hideLoading();
					}

					@Override
					public void onFail(ApiError obj) {
						if (paused == false) {
							Dialog dialog;
							// A null error or code 3 falls back to the generic not-found message;
							// any other code shows the server's message.
							if (obj != null && obj.getCode() != 3) {
								dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", obj.getMessage(), "", "");
							} else {
								dialog = UIUtils.createDialogMessage(
										getActivity(), false, false, false,
										"",
										getActivity().getResources().getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
							}
							dialog.show();
						}
						searchField.setCursorVisible(true);
						hideLoading();
					}
				};

				ServiceManager
						.SearchVendorService()
						.search(searchFilters, true, vendorListener);

			} else {
				if (paused == false) {
					Log.e(TAG, "THE AREA LIST IS NULL!");
					Dialog dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getActivity().getResources()
							.getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
					dialog.show();
				}
				hideLoading();
			}

		}

		@Override
		public void onFail(ApiError obj) {
			// Dialogs are skipped while paused, but the loading indicator is hidden in either
			// case.
			if (paused == false) {
				Log.e(TAG, "THE AREA LIST IS NULL! "
						+ ServiceManager.AreaService().getError().getCode());
				Dialog dialog;
				if (obj != null && obj.getCode() != 3) {
					dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", obj.getMessage(), "", "");
				} else {
					dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND),
							"", "");
				}
				dialog.show();
			}
			hideLoading();
		}
	};

	@Override
	protected void loadData() {
		// The postcode and area are loaded based on the country
		PersistentData.loadPostcode(mCurrentCountryCode);
		PersistentData.loadSelectedSubArea(mCurrentCountryCode);
		mSelectedPostCode = PersistentData.getSelectedPostcode();
		mSelectedSubArea = PersistentData.getSelectedSubArea();
	}

	@Override
	public void saveDataToPersistentData() {
		// Writes to PersistentData, while saveDataToPrefs below writes the same two values to
		// SharedPreferencesData, both keyed by the country code.
		PersistentData.setSelectedPostcode(mSelectedPostCode);
		PersistentData.setSelectedSubArea(mCurrentCountryCode, mSelectedSubArea, true);
	}

	@Override
	public void saveDataToPrefs() {
		SharedPreferencesData.savePostcode(mCurrentCountryCode, mSelectedPostCode);
		SharedPreferencesData.saveSelectedSubArea(mCurrentCountryCode, mSelectedSubArea);

	}

	@Override
	public void processNavigationContext() {
		if (navigationContext != null) {
			Log.d("navigation", "navigation context = " + navigationContext);
			// Action 1: search using the current location
			if (navigationContext.getAction() == 1) {
				getLocationAndGoToRestaurants();
				removeNavigationContext();
			} else {
				// Other actions go to the base class overload with the context, and the context is
				// not removed on this path.
				goToRestaurantList(navigationContext);
			}
		}

	}

	@Override
	public String getSearchType() {
		return "Postcode";
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	protected void updateSelectedSubArea(Area obj) {
		// Unlike updateSelectedCity, a null area is stored as given and passed on to
		// updateAreaUATags.
		mSelectedSubArea = obj;
		updateAreaUATags(obj);
	}

	@Override
	protected void updateSelectedCity(City city) {
		// Null becomes an empty City, so mCity is never null after this call and setCityField
		// shows blank text.
		if (city == null) {
			city = new City();
		}
		mCity = city;
		setCityField();
		updateCityUATags(city);
	}

}
