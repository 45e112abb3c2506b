/*
 * Single-choice list of three sort options, each drawn with a radio button. The labels have a
 * fixed order, and sortItemSelection holds a matching flag for each one. setSortingSelection marks
 * one flag and records its index in sortingMethod; it does not refresh the view itself.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SortAdapter extends BaseAdapter {

	ArrayList<String> sortItems;
	ArrayList<Boolean> sortItemSelection;
	LayoutInflater inflater;
	/**
	 * -1 means no option has been chosen yet.
	 */
	int sortingMethod=-1;
	
	
	public SortAdapter(Context context) {
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sortItems = new ArrayList<String>(
			Arrays.asList(
					context.getResources().getString(R.string.STRING_MINIMUM_VALUE_ABBREVIATION),
					context.getResources().getString(R.string.STRING_DELIVERY_FEE_LABEL),
					context.getResources().getString(R.string.STRING_DELIVERY_TIME_LABEL)
			));
		
		// The constructor argument only sets capacity; the loop below fills in false values so
		// that set(i, ...) works later.
		sortItemSelection = new ArrayList<Boolean>(sortItems.size());
		
		for(int i=0;i<sortItems.size();i++) {
			sortItemSelection.add(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return sortItems.size();		
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers must work with
		// positions.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Example: pos 1 sets flags to false, true, false and sortingMethod to 1. An out-of-range pos
	 * such as 5 clears every flag but leaves sortingMethod at its earlier value.
	 */
	public void setSortingSelection(int pos) {
		for(int i=0;i<sortItemSelection.size();i++) {
			if(i!=pos)
				sortItemSelection.set(i, false);
			else
				{
					sortItemSelection.set(i, true);
					sortingMethod = i;
				}
		}
	}
	
	public int getSortingMethod() {
		return sortingMethod;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		if (result == null) {
			result = inflater.inflate(R.layout.adapter_sorter_item, null);
		}
		
		TextView sorterTitle = (TextView) result.findViewById(R.id.sort_item_title);
		RadioButton sorterRadio = (RadioButton) result.findViewById(R.id.sorter_radio);
		
		// Both states are set explicitly because a recycled row may carry the previous check
		// state.
		if(sortItemSelection.get(position)) {
			sorterRadio.setChecked(true);
		}			
		else {
			sorterRadio.setChecked(false);
		}
		
		sorterTitle.setText(sortItems.get(position));
		
		return result;
	}

}
