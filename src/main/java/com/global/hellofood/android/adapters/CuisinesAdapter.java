/*
 * Backs a list of toggle rows for cuisines. The constructor starts every selection entry blank,
 * and setSavedCuisines can then mark stored choices. Each click goes through setSortingSelection,
 * which flips one row and hands the whole selection to saveSelection, a hook that subclasses
 * override to store it elsewhere. getView reads the same selection to check each row's radio
 * button. Neither toggling method sends a change notification, so the caller refreshes the list to
 * show a change.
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
import com.global.hellofood.android.utils.PersistentData;

import java.util.ArrayList;

/**
 * The area's cuisines; any number can be selected. The selection is a list parallel to the
 * cuisines, holding the cuisine name where selected and "" elsewhere, and every click stores it
 * in PersistentData (which keeps it as the original selection and drops the blanks).
 */
public class CuisinesAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; the constructor turns a null list into an empty one.
	 */
	ArrayList<String> cuisineItems;
	/**
	 * Has the same length and order as cuisineItems; "" marks an unselected row, and the cuisine's
	 * own name marks a selected one.
	 */
	ArrayList<String> cuisineSelection;
	LayoutInflater inflater;

	public CuisinesAdapter(Context context, ArrayList<String> cuisines) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cuisineItems = (cuisines == null) ? new ArrayList<String>() : cuisines;

		// Starts with nothing selected: for three cuisines the selection is ["", "", ""].
		cuisineSelection = new ArrayList<String>(cuisineItems.size());
		for (int i = 0; i < cuisineItems.size(); i++) {
			cuisineSelection.add("");
		}
	}

	@Override
	public int getCount() {
		return cuisineItems.size();
	}

	@Override
	public String getItem(int position) {
		return cuisineItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Marks the cuisines found in the saved list as selected.
	 */
	public void setSavedCuisines(ArrayList<String> savedCuisines) {
		// Rebuilds every entry, so cuisines missing from the saved list are cleared: items [Pizza,
		// Sushi, Thai] with saved [Sushi] give ["", "Sushi", ""].
		for (int i = 0; i < cuisineItems.size(); i++) {
			String cuisine = cuisineItems.get(i);
			cuisineSelection.set(i, savedCuisines.contains(cuisine) ? cuisine : "");
		}
	}

	/**
	 * Toggles the cuisine at pos and returns true when it is now selected.
	 */
	public boolean setSortingSelection(int pos) {
		// A blank entry means the row was off, so the click turns it on; otherwise the click turns
		// it off.
		boolean selected = cuisineSelection.get(pos).equals("");
		cuisineSelection.set(pos, selected ? cuisineItems.get(pos) : "");
		// The whole selection, blanks included, is passed on every toggle.
		saveSelection(cuisineSelection);
		return selected;
	}

	/**
	 * Subclasses override this to store the same selection under another key, as CriteriaAdapter
	 * does.
	 */
	protected void saveSelection(ArrayList<String> selection) {
		PersistentData.setSelectedCuisines(selection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		if (result == null) {
			result = inflater.inflate(R.layout.adapter_sorter_item, null);
		}

		TextView cuisineTitle = (TextView) result.findViewById(R.id.sort_item_title);
		RadioButton cuisineRadio = (RadioButton) result.findViewById(R.id.sorter_radio);

		// A recycled row keeps the previous row's check state, so the state is set on every call,
		// not only after inflating.
		cuisineRadio.setChecked(!cuisineSelection.get(position).equals(""));
		cuisineTitle.setText(cuisineItems.get(position));

		return result;
	}

}
