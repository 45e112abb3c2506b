/*
 * City picker whose title comes from the choose_city_label string resource, with selection that
 * tolerates a city object that is not the exact instance held in the list.
 */
package com.global.hellofood.android.custom.dialogs;

import android.content.Context;

import com.global.hellofood.android.R;

import java.util.ArrayList;

import pt.rocket.framework.objects.City;

public class CitySelectionDialog extends BaseSelectionDialog<City> {


	public interface OnCitySelectedListener extends OnItemSelectedListener<City> {	
	}

	public CitySelectionDialog(Context context, ArrayList<City> cityList, OnCitySelectedListener onItemSelectedListener){
		super(context, cityList, onItemSelectedListener, context.getResources().getString(R.string.choose_city_label));
	}

	@Override
	public String getItemTitle(City city) {
		return city.getTitle();
	}

	@Override
	public void setSelectedItem(City city) {
		if(city != null){
			// First try an equals-based lookup; -1 means the given object is not found in the
			// list.
			int position = adapter.getPosition(city);
			if(position == -1){ // could be here as we have different city with same id, so compare ids.					
				// find by id
				if(adapter.getItems() != null){
					City match = null;
					for(City c : adapter.getItems()){
						if(c.getId() == city.getId()){
							match = c;
							break;
						}
					}
					// No list city has the same id, so the current selection is left as it was
					// rather than marking a title that is not shown.
					if(match == null){
						return;
					}
					city = match;
				}else{
					return;
				}
			}
			super.setSelectedItem(city);
		}
	}
}
