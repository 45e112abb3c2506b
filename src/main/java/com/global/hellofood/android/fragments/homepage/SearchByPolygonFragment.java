/*
 * Lets the user choose a city and a street address, then searches vendors at that point's
 * coordinates and opens the restaurant list when at least one vendor is found. The address comes
 * either from the activity started for result on an area click or from device coordinates
 * reverse-geocoded in GoogleAddressAsyncTask. Both paths end in executeSearchBasedOnCoords, whose
 * success callback calls goToRestaurants. The chosen city, sub-area and street name live in fields
 * that loadData fills from PersistentData and that the two save methods write back. initiateView
 * must run before setCityField or setAddressField, because both write to the views it looks up.
 */
package com.global.hellofood.android.fragments.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.AdvancedPolygonSearch;
import com.global.hellofood.android.R;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.dialogs.CitySelectionDialog;
import com.global.hellofood.android.utils.GoogleAutoCompleteLocationArrayList;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.SharedPreferencesData;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.AddressCoordinates;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.VendorList;
import pt.rocket.services.ServiceManager;

public class SearchByPolygonFragment extends BaseSearchWithLocationFragment implements View.OnClickListener {

	/**
	 * Request code for the advanced address activity; onActivityResult reacts only to results
	 * carrying this code and RESULT_OK.
	 */
	private static final int POLYGON_ADVANCED_SEARCH = 100;

	/**
	 * Keys read from the result extras in onActivityResult; BUNDLE_CITY is also used to pass the
	 * current city to that activity.
	 */
	public static final String BUNDLE_POSTCODE = "postcode";
	public static final String BUNDLE_STREET_NAME = "street_name";
	public static final String BUNDLE_CITY = "city";

	// Views
	private TextView mAddressTextField;
	private TextView mAddressLabelTextView;

	private TextView mCityTextField;
	private TextView mCityLabelTextView;

	// Objects
	private Area mSubArea = new Area();
	/**
	 * When non-empty, this takes precedence over mSubArea's title, both in the address field and
	 * in getFormattedAddress.
	 */
	private String mStreetName = "";
	/**
	 * A city id of -100 is treated as "no city chosen" by onClick and showCitySelectionDialog.
	 */
	private City mCity = new City();
	private ViewGroup mCityField;

	@Override
	protected String getScreenName() {
		return null;
	}

	/**
	 * Always true, so onCreateView, onClick and the click checks always take the city-picker
	 * branch.
	 */
	private boolean hasCityPicker() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.component_search_vendors_by_polygon, null);

		// Must come first: updateCityArea calls setAddressField, which writes to views that
		// initiateView assigns.
		initiateView(rootView);

		if (hasCityPicker()) {
			// Sets the city field's visibility before the address icon is chosen, since that icon
			// depends on it.
			updateCityArea();
		} else {
			mCityField.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void setTexts(View rootView) {
		if (rootView != null) {

			// Refreshes both fields from the current fields; nothing happens without a root view.
			setCityField();

			setAddressField();
		}
	}

	@Override
	public String getFormattedAddress() {
		String streetName = mStreetName;
		// Falls back to the sub-area title, or "" with no sub-area. For example, an empty street
		// name and an area titled "Downtown" give "Downtown".
		if (streetName == null || streetName.length() == 0) {
			streetName = mSubArea != null ? mSubArea.getTitle() : "";
		}

		return streetName;
	}

	private void updateCityArea() {
		ArrayList<City> cityList = PersistentData.getCityList();

		// The city field is shown only when the cached city list is non-empty; setAddressField
		// follows because its icon reads this visibility.
		if (cityList != null && cityList.size() != 0) {
			mCityField.setVisibility(View.VISIBLE);
		} else {
			mCityField.setVisibility(View.GONE);
		}

		setAddressField();
	}

	public void initiateView(View view) {
		// City
		mCityField = (ViewGroup) view.findViewById(R.id.cityContainer);
		mCityTextField = (TextView) mCityField.findViewById(R.id.fieldTextView);
		mCityLabelTextView = (TextView) mCityField.findViewById(R.id.labelTextView);

		mCityTextField.setHint(R.string.choose_city_label);
		mCityLabelTextView.setText(R.string.register_city);
		
		// Only touches the city views, so calling it before the address views are assigned is
		// fine.
		setCityField();

		// Area
		ViewGroup areaContainer = (ViewGroup) view.findViewById(R.id.areaContainer);
		mAddressTextField = (TextView) areaContainer.findViewById(R.id.fieldTextView);
		mAddressLabelTextView = (TextView) areaContainer.findViewById(R.id.labelTextView);

		mAddressLabelTextView.setText(R.string.STRING_ADDRESS);
		mAddressTextField.setHint(R.string.STRING_ENTER_STREET_NUMBER_AND_STREET);
		
		setAddressField();

		// Search
		mAddressLabelTextView.setText(R.string.STRING_ADDRESS);
		mAddressTextField.setHint(R.string.STRING_ENTER_STREET_NUMBER_AND_STREET);
		mAddressLabelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fieldtwo, 0, 0, 0);

		view.findViewById(R.id.search_button).setOnClickListener(this);
		view.findViewById(R.id.current_location).setOnClickListener(this);
		mCityField.setOnClickListener(this);
		areaContainer.setOnClickListener(this);

	}

	private void executeSearchBasedOnCoords(final double latitude, final double longitude) {
		
		// The search runs only when the configured location group type is "POLYGONS" or "BOTH";
		// otherwise the method returns with no loading indicator and no message.
		if (ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType() != null 
			&& (ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType()
				.equals("POLYGONS") || 
				ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType()
				.equals("BOTH") 
			)) {
			
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("lat", "" + latitude);
			data.put("lng", "" + longitude);
			this.showLoading();
			
			// When the request is not queued, search returns false and the loading indicator is
			// hidden right away below.
			boolean queued = ServiceManager.SearchVendorService().search(data, true, new BaseApiCaller.onCompletedListerner<VendorList>() {

				@Override
				public void onSuccess(VendorList obj) {
					// At least one vendor means the point is served; the area is built from the
					// searched coordinates, with its title from getFormattedAddress rather than
					// from the response.
					if (obj.getTotalVendors() >= 1) {
						Area subarea = new Area();
						subarea.setLatitude(latitude);
						subarea.setLongitude(longitude);
						
						subarea.setTitle(getFormattedAddress());
						goToRestaurants(subarea, mCity);
					} else {
						// Dialogs are skipped while paused, but hideLoading still runs in both
						// callbacks.
						if(!paused){
							Dialog dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getActivity().getResources().getString(R.string.STRING_ERROR_GEOLOCATION), "", "");
							dialog.show();
						}
					}
					hideLoading();
				}

				@Override
				public void onFail(ApiError obj) {
					if(!paused){
						Dialog dialog;
						// A null error or code 3 shows the generic "postcode not found" text; any
						// other error shows the server's message.
						if(obj == null || obj.getCode() == 3 ){
							dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", getActivity().getResources().getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
						}
						else{
							dialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "", obj.getMessage(), "", "");
						}
						dialog.show();
					}
					hideLoading();
				}
			});
			if(!queued){
				hideLoading();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cityContainer:
			showCitySelectionDialog();
			break;
		case R.id.current_location:
			getLocationAndGoToRestaurants();
			break;
		case R.id.search_button:
			// Searches the currently selected sub-area, set by the advanced activity, the
			// geocoding task or loadData.
			Area area = mSubArea;

			Log.d("search", "latitude = " + area.getLatitude() + " -  Longitude = " + area.getLongitude());
			// Both coordinates must differ from Area.INVALID_LOCATION, and the address field must
			// have non-empty text.
			if (area.getLatitude() != Area.INVALID_LOCATION && area.getLongitude() != Area.INVALID_LOCATION
					&& !mAddressTextField.getText().toString().equals("")) {
				// The analytics event is sent only when a search actually starts.
				GoogleAnalyticsManager.triggerEvent(getActivity(), getString(R.string.ga_search_label), getResources().getString(R.string.ga_places_label),
						getResources().getString(R.string.ga_landpage_label), 0L);
				
				executeSearchBasedOnCoords(area.getLatitude(), area.getLongitude());
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.STRING_ERROR_POSTCODE), Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case R.id.areaContainer:
			// An address can be picked only after a city: a null city or id -100 shows a prompt
			// toast instead.
			if (hasCityPicker() && (mCity == null || mCity.getId() == -100)) {
				Toast.makeText(getActivity(), R.string.choose_city_label, Toast.LENGTH_LONG).show();
				return;
			}

			Intent intent = new Intent(getActivity(), AdvancedPolygonSearch.class);
			// Passes the current address along so the activity can show it.
			intent.putExtra("current_address", getFormattedAddress());
			// The city is attached only when a real one is chosen.
			if (hasCityPicker() && mCity != null && mCity.getId() != -100) {
				intent.putExtra(BUNDLE_CITY, mCity);
			}

			startActivityForResult(intent, POLYGON_ADVANCED_SEARCH);

			break;
		}
	}

	private void setCityField() {

		String mCityName = "";
		int cityFieldDrawableId = R.drawable.ico_fieldtwo_completed;

		if (mCity != null) {
			mCityName = mCity.getTitle();
		}

		// A null or empty title gives empty text and the plain icon; a real title keeps the
		// "completed" icon.
		if (mCityName == null || mCityName.length() == 0) {
			mCityName = "";
			cityFieldDrawableId = R.drawable.ico_fieldtwo;
		}

		mCityLabelTextView.setCompoundDrawablesWithIntrinsicBounds(cityFieldDrawableId, 0, 0, 0);
		mCityTextField.setText(mCityName);
	}

	private void setAddressField() {
		Area area = mSubArea;

		String mAddress = mStreetName;
		int addressFieldDrawableId;

		if ((mAddress == null || mAddress.length() == 0) && area != null) {
			mAddress = area.getTitle();
		}

		// The icon reflects the step number: three when the city field is visible, two when
		// hidden. For example, a visible city field with address "Main St" gives
		// ico_fieldthree_completed.
		addressFieldDrawableId = isCityFieldVisible() ? R.drawable.ico_fieldthree_completed : R.drawable.ico_fieldtwo_completed;

		if (mAddress == null || mAddress.length() == 0) {
			mAddress = "";
			addressFieldDrawableId = isCityFieldVisible() ? R.drawable.ico_fieldthree : R.drawable.ico_fieldtwo;
		}

		mAddressTextField.setText(mAddress);
		mAddressLabelTextView.setCompoundDrawablesWithIntrinsicBounds(addressFieldDrawableId, 0, 0, 0);
	}

	@Override
	protected void loadData() {

		SharedPreferences preferences = ServiceManager.getSharedPreferences();
		if (preferences != null) {
			// Each load call fills PersistentData's cache for this country, so the getters below
			// must come after their loads.
			PersistentData.loadPostcode(mCurrentCountryCode);
			// Restore Selected City
			PersistentData.loadSelectedCity(mCurrentCountryCode);

			// Restore the Area
			PersistentData.loadSelectedSubArea(mCurrentCountryCode);
			mSubArea = PersistentData.getSelectedSubArea();

			// Address
			mStreetName = PersistentData.loadStreetName(mCurrentCountryCode);
			mCity = PersistentData.getSelectedCity();
		}
	}

	@Override
	public void saveDataToPersistentData() {
		// Writes the in-memory selection through PersistentData; saveDataToPrefs below stores the
		// same three values in shared preferences.
		PersistentData.setSelectedCity(mCurrentCountryCode, mCity, true);
		PersistentData.setSelectedSubArea(mCurrentCountryCode, mSubArea, true);
		PersistentData.setStreetName(mStreetName, true);
	}

	@Override
	public void saveDataToPrefs() {
		SharedPreferencesData.saveSelectedCity(mCurrentCountryCode, mCity);
		SharedPreferencesData.saveSelectedSubArea(mCurrentCountryCode, mSubArea);
		SharedPreferencesData.saveStreetName(mCurrentCountryCode, mStreetName);
	}

	@Override
	public void processNavigationContext() {
		if (navigationContext != null) {

			Log.d("navigation", "navigation context = " + navigationContext);

			// Action 1 means "use current location", and only that branch removes the navigation
			// context.
			if (navigationContext.getAction() == 1) {
				getLocationAndGoToRestaurants();
				removeNavigationContext();
			} else {
				goToRestaurantList(navigationContext);
			}
		}
	}

	@Override
	protected void goToRestaurantList(double lat, double lng) {
		// Reverse-geocodes on a background thread; the search follows in onPostExecute.
		new GoogleAddressAsyncTask().execute(lat, lng);
	}

	/**
	 * Shows city selection dialog
	 */
	private void showCitySelectionDialog() {
		ArrayList<City> cityList = PersistentData.getCityList();

		// More than one city opens the dialog, exactly one is selected directly, and a null or
		// empty list does nothing.
		if (cityList != null && cityList.size() > 1) {
			CitySelectionDialog dialogCitySpinner = new CitySelectionDialog(getActivity(), cityList, new CitySelectionDialog.OnCitySelectedListener() {
				@Override
				public void onItemSelected(City item) {
					// Re-picking the same city keeps the address. A different city clears the
					// sub-area and street name, which belonged to the old city.
					if (item != null && mCity != null && item.getId() == mCity.getId()) {
						return;
					}
					updateSelectedCity(item);
					mSubArea = new Area();
					mStreetName = "";
					setAddressField();
				}
			});

			// Preselects the current city only when a real one is chosen.
			if (mCity != null && mCity.getId() != -100) {
				dialogCitySpinner.setSelectedItem(mCity);
			}

			dialogCitySpinner.show();

		} else if (cityList != null && cityList.size() == 1) {

			City newCity = cityList.get(0);

			// Updates only if the single city differs from the current one, so an unchanged
			// selection keeps its tags.
			if (mCity == null || mCity.getId() != newCity.getId()) {
				updateSelectedCity(newCity);
			}
		}
	}

	@Override
	protected void updateSelectedSubArea(Area obj) {
		this.mSubArea = obj;
		setAddressField();
	}

	@Override
	protected void updateSelectedCity(City city) {
		mCity = city;
		setCityField();

		updateCityUATags(city);
	}

	/**
	 * Determines whether the city field is visible
	 */
	private boolean isCityFieldVisible() {
		return mCityField.getVisibility() == View.VISIBLE;
	}

	/**
	 * Turns coordinates into an address and city off the UI thread, then on the UI thread stores
	 * them as the selection and runs the coordinate search.
	 */
	private class GoogleAddressAsyncTask extends AsyncTask<Double, Void, AddressCoordinates> {

		@Override
		protected AddressCoordinates doInBackground(Double... params) {
			AddressCoordinates addressCoordinates = null;

			// With fewer than two parameters the result is null, and onPostExecute only hides the
			// loading indicator.
			if (params.length >= 2) {
				addressCoordinates = GoogleAutoCompleteLocationArrayList.getAddresseLocation("", params[0], params[1], true);

				// A result left at 0,0 is treated as no usable result, and the requested
				// coordinates are put back.
				if (addressCoordinates.getLat() == 0 && addressCoordinates.getLong() == 0) {
					addressCoordinates.setLatitude(params[0]);
					addressCoordinates.setLongitude(params[1]);
				}
			}

			return addressCoordinates;
		}

		@Override
		protected void onPostExecute(AddressCoordinates addressCoordinates) {
			if (addressCoordinates != null) {
				Area area = new Area();
				area.setLatitude(addressCoordinates.getLat());
				area.setLongitude(addressCoordinates.getLong());
				area.setTitle(addressCoordinates.getTitle());
				// The geocoded title becomes the street name, so it takes precedence in
				// getFormattedAddress.
				mStreetName = addressCoordinates.getTitle();

				// The city comes straight from the geocoding result.
				updateSelectedCity(addressCoordinates.getCity());
				updateSelectedSubArea(area);

				executeSearchBasedOnCoords(addressCoordinates.getLat(), addressCoordinates.getLong());
			}

			hideLoading();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
	}

	@Override
	public String getSearchType() {
		return "Polygon";
	}

	private void goToRestaurants(Area subArea, final City city) {

		// A null city is replaced by an empty City, so mCity is not null after this call.
		updateSelectedCity(city != null ? city : new City());
		updateSelectedSubArea(subArea);

		// Saves the selection before navigating, so the next screen and later restores see it.
		saveDataToPersistentData();

		// UrbanAirship
		setUrbanAirShipLongitudeAndLatitudeTag(mSubArea.getLatitude(), mSubArea.getLongitude());

		// navigate to restaurants page
		RestaurantsListFragment nextFragment = RestaurantsListFragment.getInstance(false, getFormattedAddress(), mSubArea);
		// mListener, inherited from the base class, performs the actual fragment navigation.
		mListener.addSearchFragment(nextFragment);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == POLYGON_ADVANCED_SEARCH && resultCode == Activity.RESULT_OK) {
			Bundle results = data.getExtras();

			Area selectedSubArea = null;

			// Extras without "selected_subarea" leave selectedSubArea null, and the result is
			// ignored.
			if (results.containsKey("selected_subarea")) {
				selectedSubArea = results.getParcelable("selected_subarea");
			}

			if (selectedSubArea != null) {

				mStreetName = results.getString(BUNDLE_STREET_NAME);
				
				// A missing city becomes an empty City, which keeps mCity non-null.
				City selectedCity = results.getParcelable(BUNDLE_CITY);
				if (selectedCity == null) {
					selectedCity = new City();
				}

				// The postcode is stored as given, even when it is absent.
				PersistentData.setSelectedPostcode(results.getString(BUNDLE_POSTCODE));

				updateSelectedCity(selectedCity);
				mSubArea = selectedSubArea;

				// An empty returned street name falls back to the sub-area title, as in
				// getFormattedAddress.
				if (mStreetName == null || mStreetName.length() == 0) {
					mStreetName = mSubArea.getTitle();
				}

				// Leads straight to the restaurant list without a coordinate search, unlike the
				// search button path.
				goToRestaurants(mSubArea, mCity);
			}
		}
	}
}
