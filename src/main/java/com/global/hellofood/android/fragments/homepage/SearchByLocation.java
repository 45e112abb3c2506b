/*
 * Lets the user pick a city and then a sub-area, and opens a restaurant list for that sub-area.
 * onCreateView binds the two clickable fields, wires the clicks and calls updateAreas, which picks
 * a lone city by itself and fetches that city's areas when none are cached. The choices live in
 * mCurrentCity and mCurrentSubArea and are mirrored into PersistentData. Picking a city with a
 * different id empties the sub-area and the cached area list. A sub-area chosen in
 * AdvancedSearchActivity comes back through onActivityResult, which saves the state and hands a
 * RestaurantsListFragment to mListener.
 */
package com.global.hellofood.android.fragments.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.AdvancedSearchActivity;
import com.global.hellofood.android.R;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.dialogs.CitySelectionDialog;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.SharedPreferencesData;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.services.ServiceManager;

public class SearchByLocation extends BaseSearchFragment implements View.OnClickListener{
	
	/**
	 * Request code given to startActivityForResult when opening the sub-area picker;
	 * onActivityResult only acts on results that carry this code.
	 */
	private static final int ADVANCED_SEARCH_CODE_SUB_AREA = 99;
	/**
	 * finishAction values for getAreasForCity: ACTION_NOTHING only caches the fetched areas, while
	 * ACTION_SEARCH_SUB_AREA also opens the picker when more than one area comes back.
	 */
	private static final int ACTION_NOTHING = 0;
	private static final int ACTION_SEARCH_SUB_AREA = 2;
	/**
	 * Starts as an empty City, but loadData can replace it with whatever PersistentData returns,
	 * so readers still check for null.
	 */
	private City mCurrentCity = new City();
	private Area mCurrentSubArea = new Area();
	private TextView mCityLabelTextView, mSubAreaLabelTextView;
	private TextView mCityTextField, mSubareaTextField;

	private ViewGroup mCityField, mSubareaField;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields are bound before the listeners are set and before updateAreas runs, because
		// both use the field references.
		View view = inflater.inflate(R.layout.component_search_vendor_location, null);
		initiateFields(view);
		setListeners(view);
		updateAreas();
		return view;
	}
	
	private void initiateFields(View v){
		mCityField = (ViewGroup) v.findViewById(R.id.cityContainer);
		mCityTextField = (TextView) mCityField.findViewById(R.id.fieldTextView);
		mCityLabelTextView = (TextView) mCityField.findViewById(R.id.labelTextView);
		mSubareaField = (ViewGroup) v.findViewById(R.id.locationsContainer);
		mSubareaTextField = (TextView) mSubareaField.findViewById(R.id.fieldTextView);
		mSubAreaLabelTextView = (TextView) mSubareaField.findViewById(R.id.labelTextView);
		// Setting static texts for fields
		mCityLabelTextView.setText(R.string.register_city);
		mSubAreaLabelTextView.setText(R.string.location);
		mCityTextField.setHint(R.string.choose_city_label);
		mSubareaTextField.setHint(R.string.choose_location_label);
	}
	private void setListeners(View v){
		mCityField.setOnClickListener(this);
		mSubareaField.setOnClickListener(this);
		v.findViewById(R.id.search_button).setOnClickListener(this);
	}
	
	/**
	 * The three load calls come first so that the getters below return the city and sub-area
	 * stored for mCurrentCountryCode.
	 */
	@Override
	public void loadData() {
		Log.d("data", "loading the data in " + mCurrentCountryCode);
		PersistentData.loadPostcode(mCurrentCountryCode);
		PersistentData.loadSelectedCity(mCurrentCountryCode);
		PersistentData.loadSelectedSubArea(mCurrentCountryCode);
		mCurrentCity = PersistentData.getSelectedCity();
		mCurrentSubArea = PersistentData.getSelectedSubArea();
	}
	
	/**
	 * The city is written first. If no city was saved before, or its id differs from the current
	 * one, the selected area and the cached sub-area list are reset so they don't carry over. For
	 * example, saved id 3 and current id 5 resets them. The sub-area is written last either way.
	 */
	@Override
	public void saveDataToPersistentData() {
		City savedCity = PersistentData.getSelectedCity();
		PersistentData.setSelectedCity(mCurrentCountryCode, mCurrentCity, true);
		if(savedCity == null || savedCity.getId() != mCurrentCity.getId()){
			PersistentData.setSelectedArea(mCurrentCountryCode, new Area(), true);
			PersistentData.saveSubareaList(null, null);
		}
		PersistentData.setSelectedSubArea(mCurrentCountryCode, mCurrentSubArea, true);	
	}

	@Override
	public void saveDataToPrefs() {
		
		SharedPreferencesData.saveSelectedCity(mCurrentCountryCode, mCurrentCity);
		SharedPreferencesData.saveSelectedSubArea(mCurrentCountryCode, mCurrentSubArea);
		
	}

	/**
	 * Runs only while the fragment is added. A null city or one with id -100 shows an empty field,
	 * and so does a sub-area that is null or has INVALID_ID.
	 */
	@Override
	public void setTexts(View v) {
		if(isAdded()){
			if (mCurrentCity != null && mCurrentCity.getId() != -100) {
				setCityField(mCurrentCity.getTitle());
			} else {
				setCityField("");
			}
			if (mCurrentSubArea != null && mCurrentSubArea.getId() != Area.INVALID_ID) {
	
				setSubAreaField(mCurrentSubArea.getTitle());
			}
			else {			
				setSubAreaField("");
			}
		}
	}
	
	/**
	 * A non-empty name switches the label icon to its completed variant; a null name is shown as
	 * "".
	 */
	private void setCityField(String city){
		String cityName = city;
		int icon = R.drawable.ico_fieldtwo;
		if(cityName != null && cityName.length() != 0){
			icon = R.drawable.ico_fieldtwo_completed;
		} else {
			cityName = "";
		}
		mCityLabelTextView.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
		mCityTextField.setText(cityName);
	}
	/**
	 * The icon depends on whether the city field is visible: when it is, the sub-area is the third
	 * field, otherwise the second. For example, a visible city and an empty name give
	 * ico_fieldthree, while a hidden city and a non-empty name give ico_fieldtwo_completed.
	 */
	private void setSubAreaField(String subarea){
		String areaName = subarea;
		int icon = R.drawable.ico_fieldthree_completed;
		if(!isCityFieldVisible()){
			icon = R.drawable.ico_fieldtwo_completed;
		}
		if(areaName != null && areaName.length() != 0){	
		} else {
			areaName = "";
			if(isCityFieldVisible()){
				icon = R.drawable.ico_fieldthree;
			} else{
				icon = R.drawable.ico_fieldtwo;
			}
		}
		mSubareaTextField.setText(areaName);
		mSubAreaLabelTextView.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
		
	}
	private boolean isCityFieldVisible(){
		return mCityField.getVisibility() == View.VISIBLE;
	}
	/**
	 * Builds "subarea, city" from the sub-area title and the city text shown on screen. With
	 * sub-area "A" and city "B" the result is "A, B". Without a valid sub-area only the city text
	 * is returned.
	 */
	@Override
	public String getFormattedAddress() {
		String address = "";
		if (mCurrentSubArea != null && mCurrentSubArea.getId() != Area.INVALID_ID) {
			address = mCurrentSubArea.getTitle();
		} 
		if (mCityTextField.getText().toString() != null) {
			if (address.equals("")) {
				address = mCityTextField.getText().toString();
			} else {
				address += ", " + mCityTextField.getText().toString();
			}
		}
		return address;
	}

	@Override
	public String getSearchType() {
		return "Area";
	}


	/**
	 * A context whose action is 1 is only removed. Any other action goes straight to the
	 * restaurant list with that context.
	 */
	@Override
	protected void processNavigationContext() {
		
		Log.d("component_area", "handling the navigation");
		
		if(navigationContext == null){
			Log.d("component_area", "is null");
		} else {
			Log.d("navigation", "navigation context = " + navigationContext);
			if(navigationContext.getAction() != 1){			
				goToRestaurantList(navigationContext);
			} else{
				removeNavigationContext();
			}
		}
	}
		/**
		 * A null city becomes an empty City. The sub-area is cleared only when there was no city
		 * or the id changes, so choosing the same city again keeps it. The cleared sub-area is set
		 * before saveSubareaList so the list is saved along with the empty area.
		 */
		private void setSelectedCity(City city) {
			City cityToSet = city;
			if(cityToSet == null)
				cityToSet = new City();
			setCityField(cityToSet.getTitle());
			if(mCurrentCity == null || mCurrentCity.getId() != cityToSet.getId()){
				setSelectedSubArea(new Area());
				PersistentData.saveSubareaList(null, mCurrentSubArea);
			}
			mCurrentCity = cityToSet;
			// saving the selected titles to UA sheet
			updateCityUATags(cityToSet);
		}
		
		/**
		 * A null area becomes an empty Area. It is stored before the field is updated, because
		 * setSubAreaField reads the title from mCurrentSubArea.
		 */
		private void setSelectedSubArea(Area area) {
			Area cityToSet = area;
			if(cityToSet == null)
				cityToSet = new Area();
			mCurrentSubArea = cityToSet;
			setSubAreaField(mCurrentSubArea.getTitle());
			
			// saving the selected titles to UA sheet
			updateAreaUATags(cityToSet);
		}

	@Override
	protected void updateSelectedSubArea(Area newArea) {
		setSelectedSubArea(newArea);
	}

	@Override
	protected void updateSelectedCity(City city) {
		setSelectedCity(city);
	}

	@Override
	protected String getScreenName() {
		return null;
	}
	
	/*****************************************
	 * 		Server interactions				 *
	 ****************************************/
	
	private void getAreasForCity(int cityId , int finishAction) {
		// The main-areas-only flag is the inverse of the configuration's isShowMainAreas. The
		// loading indicator is hidden on success, on failure, and below when the call does not
		// start.
		showLoading();
		boolean onlyCityMainAreas = !ServiceManager.ConfigurationService().getConfiguration().isShowMainAreas();

		boolean apiCallerStarted = ServiceManager.AreaService().areaSearch(onlyCityMainAreas, "", cityId,-1, 
				new BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>>() {

					@Override
					public void onSuccess(SparseArrayCompat<ArrayList<Area>> areaRegistry) {
						// The registry is flattened into a list and cached along with the current
						// sub-area. Exactly one valid area is selected automatically. More than
						// one area opens the picker only for ACTION_SEARCH_SUB_AREA and only while
						// an activity is attached.
						ArrayList<Area> resultList = UIUtils.sparseArrayToList(areaRegistry);
						PersistentData.saveSubareaList(resultList, mCurrentSubArea);
						int areaListSize =  resultList.size();
						Log.i("NUMBER OF SUBAREAS"," IS " + areaListSize);
						//set the selected area if possible
						if(areaListSize == 1 && (resultList.get(0) != null && resultList.get(0).getId() != Area.INVALID_ID)){
							Area area = resultList.get(0);
							setSelectedSubArea(area);
						}
						if(areaListSize>1 && finishAction == ACTION_SEARCH_SUB_AREA && getActivity() != null){
							Intent intent = new Intent(getActivity(), AdvancedSearchActivity.class);
							startActivityForResult(intent, ADVANCED_SEARCH_CODE_SUB_AREA);
						}
						setTexts(getView());
						hideLoading();
					}

					@Override
					public void onFail(ApiError error) {
						// The error dialog is shown only while the fragment is not paused; loading
						// is hidden either way.
						if (!paused) {
							Dialog dialog = UIUtils.createDialogMessage(
									getActivity(),
									false,
									false,
									false,
									"",
									getActivity().getResources().getString(
											R.string.STRING_ERROR_OCCURRED),
									"", "");
							dialog.show();
						}
						hideLoading();

					}
				});
		// areaSearch returned false, so the indicator shown above is hidden here.
		if (!apiCallerStarted) {
			hideLoading();
		}
	}
	
	/**
	 * The dialog appears only when more than one city is cached; a lone city is selected in
	 * updateAreas instead. Choosing the city that is already current does nothing. Any other
	 * choice drops the cached areas, sets the city and an empty sub-area, then fetches areas with
	 * ACTION_NOTHING.
	 */
	private void showCitySelectionDialog(){
		final ArrayList<City> cityList = PersistentData.getCityList();
		
			if (cityList != null  && cityList.size() > 1) {
				CitySelectionDialog dialogCitySpinner = new CitySelectionDialog(
						getActivity(), cityList,
						new CitySelectionDialog.OnCitySelectedListener() {
							@Override
							public void onItemSelected(City selectedCity) {
								if (selectedCity != null && mCurrentCity != null && selectedCity
										.getId() == mCurrentCity.getId()) {
									return;
								} else {
									PersistentData.saveSubareaList(null, null);
									setSelectedCity(selectedCity);
									setSelectedSubArea(new Area());
									getAreasForCity(selectedCity.getId(), ACTION_NOTHING);
								}
							}
						});
				// The current city is preselected unless it has id -100.
				if (mCurrentCity != null
						&& mCurrentCity.getId() != -100) {
					dialogCitySpinner.setSelectedItem(mCurrentCity);
				}
				dialogCitySpinner.show();
			}
	}
	
	/**
	 * Several cached cities enable the city field, and exactly one is selected directly. After
	 * that, a city without id -100 and an empty or missing area cache triggers a fetch.
	 */
	private void updateAreas(){
		ArrayList<City> resultList = PersistentData.getCityList();
		if(resultList != null && resultList.size() > 0){
			if(resultList.size()>1){
				mCityField.setEnabled(true);
			} else {
				City city = resultList.get(0);
				setSelectedCity(city);
			}
		}
		ArrayList<Area> areaList = PersistentData.getSubareaList();
		if(mCurrentCity != null && mCurrentCity.getId() != -100){
			if(areaList == null || areaList.size() == 0){
				getAreasForCity(mCurrentCity.getId(), ACTION_NOTHING);
			}
		}
	}

	/*****************************************
	 * 		Navigation						 *
	 ****************************************/
	
	private void processSearchClick(Area subarea){
		// Sends the analytics event first, then hands the sub-area to goToResturantList.
		GoogleAnalyticsManager.triggerEvent(getActivity(), 
				getString(R.string.ga_search_label), 
				getResources().getString(R.string.ga_area_city_label), 
				getResources().getString(R.string.ga_landpage_label),
				(long) 0);
		goToResturantList(subarea);
	}
	
	/*****************************************
	 * 		Listeners						 *
	 ****************************************/

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cityContainer:
			showCitySelectionDialog();
			Log.d("search", " city click");
			break;
		case R.id.locationsContainer:
			// Needs a city without id -100. With no cached areas it fetches using
			// ACTION_SEARCH_SUB_AREA, so the picker opens after loading if several areas arrive.
			// One cached area is selected if its title differs. Several open the picker with
			// is_subarea set.
			if(mCurrentCity != null && mCurrentCity.getId() != -100){
				ArrayList<Area> subAreaList = PersistentData.getSubareaList();
				if(subAreaList == null || subAreaList.size() == 0){
					getAreasForCity(mCurrentCity.getId(), ACTION_SEARCH_SUB_AREA);
				} else if(subAreaList.size() == 1){
					if(mCurrentSubArea != null && !mCurrentSubArea.getTitle().equals(subAreaList.get(0).getTitle())){
						setSelectedSubArea(subAreaList.get(0));
					}
				} else {
					Intent intent = new Intent(getActivity(), AdvancedSearchActivity.class);
					intent.putExtra("is_subarea", true);
					startActivityForResult(intent, ADVANCED_SEARCH_CODE_SUB_AREA);
				}
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.STRING_ERROR_POSTCODE), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.search_button:
			// Search needs both a city without id -100 and a sub-area without INVALID_ID;
			// otherwise the same error toast as the location field is shown.
			if(mCurrentCity != null && mCurrentSubArea != null && mCurrentCity.getId() != -100
					&& mCurrentSubArea.getId() != Area.INVALID_ID){
				processSearchClick(mCurrentSubArea);
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.STRING_ERROR_POSTCODE), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	  private void goToArea(Area subarea){
			// The address is read before saveDataToPersistentData runs, and that save happens
			// before the list fragment is created and handed to mListener.
			String description = getFormattedAddress();
				
			saveDataToPersistentData();
	  			
			RestaurantsListFragment fragment = RestaurantsListFragment.getInstance(false, description, subarea);
			mListener.addSearchFragment(fragment);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the sub-area request code, with RESULT_OK and non-null extras. A returned
		// selected_subarea is stored and navigated to at once.
		if(requestCode == ADVANCED_SEARCH_CODE_SUB_AREA && resultCode == Activity.RESULT_OK &&  data != null && data.getExtras() != null){
			//SEARCH
			Bundle extras = data.getExtras();
			if(extras.containsKey("selected_subarea")){
				Area area = (Area) extras.getParcelable("selected_subarea");
				setSelectedSubArea(area);
				goToArea(area);
			}
		}
		
	}
}
