/*
 * Backs a city picker in which each row shows a city title and a radio button driven by a parallel
 * Boolean list. A city can be selected by position, by title or by id, each updating selectedCity
 * and recording the index of the city selected before. resetToPreviousSelection uses that index to
 * step back. No method redraws, so callers notify the list.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.views.FoodPandaTextView;

import java.util.ArrayList;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.City;

public class CitySpinnerAdapter extends BaseAdapter {

	/**
	 * Index of the city selected before the current one, or negative when indexOf does not find
	 * that earlier city in cityList.
	 */
	private int previousSelectedCityPosition = 0;
	private int currentCitySelection = 0;
	private ArrayList<City> cityList;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Boolean> checkedCityList;
    private City selectedCity;

	public CitySpinnerAdapter(final Context context, final ArrayList<City> cityList) {
		this.cityList = cityList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedCityList = new ArrayList<Boolean>(cityList.size());		
		int cityListSize = cityList.size();
		
		for (int i = 0; i < cityListSize; i++) {
			checkedCityList.add(i, false);			
		}
		selectedCity = new City();
	}	
	
	/**
	 * With city 1 selected, setCheckedCity(4) checks row 4, stores 1 as previous and logs the new
	 * id. An out-of-range position only unchecks every row.
	 */
	public void setCheckedCity(final int position) {
		int cityListSize = cityList.size();
		
		for (int i = 0; i < cityListSize; i++) {			
			if (i == position) {
				checkedCityList.set(position, true);
				currentCitySelection = i;
				previousSelectedCityPosition = cityList.indexOf(selectedCity);
				selectedCity = cityList.get(position);	
				Log.i("SELECTED CITY ID IS",  " ==== " + selectedCity.getId());
			} else {				
				checkedCityList.set(i, false);
			}
		}
	}
	
	/**
	 * Checks every row whose title equals cityName exactly and leaves currentCitySelection
	 * unchanged. If several titles match, the last becomes selectedCity; if none does, all rows
	 * are unchecked but selectedCity stays.
	 */
	public void setCheckedCity(final String cityName) {
		int cityListSize = cityList.size();
		
		for (int i = 0; i < cityListSize; i++) {			
			if (!cityList.get(i).getTitle().equals(cityName)) {
				checkedCityList.set(i, false);
			} else {
				checkedCityList.set(i, true);		
				previousSelectedCityPosition = cityList.indexOf(selectedCity);
				selectedCity = cityList.get(i);
			}
		}
	}
	
	/**
	 * Stops at the first id match. When none matches, it only logs an error and the selection
	 * stays as it was.
	 */
	public void setCheckedByCityId(final int cityId) {		
		int cityListSize = cityList.size();
		City city;
		
		for (int i = 0; i < cityListSize; i++) {
			city = cityList.get(i);
			Log.d("edit_address", "Condition " +city.getId() + " and " + cityId);
			if (city.getId() == cityId) {				
				setCheckedCity(i);
				Log.d("edit_address", "Found the selected city " + city.getTitle());
				return;				
			}
		}
		Log.e("edit_address", "Didn't found the select city");
	}
	
	/**
	 * Re-selecting the previous city records the current one as previous, so repeated calls
	 * alternate. A negative previous resets selectedCity to a blank City and unchecks every row.
	 */
	public void resetToPreviousSelection() {		
		if (previousSelectedCityPosition < 0) {
			selectedCity = new City();
		}
		setCheckedCity(previousSelectedCityPosition);
	}
	
	public void clearSelections() {
		int cityListSize = cityList.size();
		
		for (int i = 0; i < cityListSize; i++) {			
			checkedCityList.add(i, false);						
		}
	}
	
	public int getCurrentCitySelection() {
		return currentCitySelection;
	}
	
	public City getSelectedCity() {
		return selectedCity;
	}
	
	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		 if (view == null) {			
			view = inflater.inflate(R.layout.adapter_city_spinner, null);			 
	        }
		 
		 FoodPandaTextView cityName = (FoodPandaTextView)view.findViewById(R.id.city_name);
		 RadioButton cityRadioButton = (RadioButton)view.findViewById(R.id.city_radio);
		 if (checkedCityList.get(position)) {
			 cityRadioButton.setChecked(true);
		 } else {
			 cityRadioButton.setChecked(false);
		 }
		 Log.i("CITY LIST", " SIZE " + cityList.size());
		 cityName.setText(cityList.get(position).getTitle());		 
		return view;
	}
}
