/*
 * Reuses the cuisines list unchanged. Rows, toggling and the parallel selection list all come from
 * CuisinesAdapter; only the place where each click is stored differs.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;

import com.global.hellofood.android.utils.PersistentData;

import java.util.ArrayList;

/**
 * The area's food characteristics; any number can be selected, as with the cuisines, and every
 * click stores the selection in PersistentData as the selected criteria.
 */
public class CriteriaAdapter extends CuisinesAdapter {

	public CriteriaAdapter(Context context, ArrayList<String> criteria) {
		super(context, criteria);
	}

	/**
	 * Marks rows the same way setSavedCuisines does, so a criterion is selected only when its
	 * exact name is in the saved list.
	 */
	public void setSavedCriteria(ArrayList<String> savedCriteria) {
		setSavedCuisines(savedCriteria);
	}

	@Override
	protected void saveSelection(ArrayList<String> selection) {
		PersistentData.setSelectedCriteria(selection);
	}
}
