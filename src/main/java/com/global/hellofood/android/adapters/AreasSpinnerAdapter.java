/*
 * Backs an area picker in which each row shows an area title and a radio button driven by a
 * parallel list of Boolean flags, one per area. setCheckedArea and setCheckedByAreaId move the
 * single check and record the area selected before it, so resetToPreviousSelection can undo the
 * latest change. None of these methods redraw, so callers must notify the list themselves.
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
import pt.rocket.framework.objects.Area;

public class AreasSpinnerAdapter extends BaseAdapter {

	/**
	 * Index in areaList of the area selected before the current one, or negative when indexOf does
	 * not find that earlier area in the list.
	 */
	private int previousSelectedAreaPosition = 0;
	private int currentAreaSelectionPosition = 0;
	private ArrayList<Area> areaList;
    private LayoutInflater inflater;
    private ArrayList<Boolean> checkedAreaList;
    private Area selectedArea;
	
	public AreasSpinnerAdapter(final Context context, final ArrayList<Area> areaList) {
		this.areaList = areaList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedAreaList = new ArrayList<Boolean>(areaList.size());		
		int cityListSize = areaList.size();
		
		for (int i = 0; i < cityListSize; i++) {
			checkedAreaList.add(i, false);			
		}
		selectedArea = new Area();
	}	
	
	/**
	 * With area 2 selected, setCheckedArea(5) checks row 5, sets previous to 2 and selectedArea to
	 * area 5. A position outside 0..size-1 only unchecks every row and leaves the selection fields
	 * untouched.
	 */
	public void setCheckedArea(final int position) {
		int cityListSize = areaList.size();
		
		for (int i = 0; i < cityListSize; i++) {			
			if (i == position) {
				checkedAreaList.set(position, true);
				currentAreaSelectionPosition = i;
				previousSelectedAreaPosition = areaList.indexOf(selectedArea);
				selectedArea = areaList.get(position);				
			} else {				
				checkedAreaList.set(i, false);
			}
		}
	}
	
	/**
	 * Only the first area with a matching id is selected. With no match, nothing changes.
	 */
	public void setCheckedByAreaId(final int areaId) {		
		int areaListSize = areaList.size();
		Area area;
		
		for (int i = 0; i < areaListSize; i++) {
			area = areaList.get(i);
			if (area.getId() == areaId) {				
				setCheckedArea(i);
				break;				
			}
		}
	}
	
	/**
	 * Re-selecting the previous area also makes the current one the new previous, so two calls in
	 * a row swap back and forth. A negative previous replaces the selection with a blank Area and
	 * unchecks every row.
	 */
	public void resetToPreviousSelection() {		
		if (previousSelectedAreaPosition < 0) {
			selectedArea = new Area();
		}
		setCheckedArea(previousSelectedAreaPosition);
	}	
	
	public int getCurrentSelectedAreaPosition() {
		return currentAreaSelectionPosition;
	}
	
	public Area getSelectedArea() {
		return selectedArea;
	}
	
	@Override
	public int getCount() {
		return areaList.size();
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
			view = inflater.inflate(R.layout.adapter_areas_spinner, null);			 
	        }
		 
		 FoodPandaTextView areasName = (FoodPandaTextView)view.findViewById(R.id.areas_name);
		 RadioButton areasRadioButton = (RadioButton)view.findViewById(R.id.areas_radio);
		 if (checkedAreaList.get(position)) {
			 areasRadioButton.setChecked(true);		
		 } else {
			 areasRadioButton.setChecked(false);			
		 }
		 Log.i("AREA LIST", " SIZE " + areaList.size());
		 areasName.setText(areaList.get(position).getTitle());	
		return view;
	}

}
