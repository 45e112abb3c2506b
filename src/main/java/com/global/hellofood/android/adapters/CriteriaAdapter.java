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
 * The area's food characteristics; any number can be selected. The selection is a list parallel
 * to the criteria, holding the criterion where selected and "" elsewhere, and every click stores it
 * in PersistentData (which keeps it as the original selection and drops the blanks).
 */
public class CriteriaAdapter extends BaseAdapter {

	ArrayList<String> criteriaItems;
	ArrayList<String> criteriaSelection;
	LayoutInflater inflater;

	public CriteriaAdapter(Context context, ArrayList<String> criteria) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		criteriaItems = (criteria == null) ? new ArrayList<String>() : criteria;

		criteriaSelection = new ArrayList<String>(criteriaItems.size());
		for (int i = 0; i < criteriaItems.size(); i++) {
			criteriaSelection.add("");
		}
	}

	@Override
	public int getCount() {
		return criteriaItems.size();
	}

	@Override
	public String getItem(int position) {
		return criteriaItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Marks the criteria found in the saved list as selected.
	 */
	public void setSavedCriteria(ArrayList<String> savedCriteria) {
		for (int i = 0; i < criteriaItems.size(); i++) {
			String criterion = criteriaItems.get(i);
			criteriaSelection.set(i, savedCriteria.contains(criterion) ? criterion : "");
		}
	}

	/**
	 * Toggles the criterion at pos and returns true when it is now selected.
	 */
	public boolean setSortingSelection(int pos) {
		boolean selected = criteriaSelection.get(pos).equals("");
		criteriaSelection.set(pos, selected ? criteriaItems.get(pos) : "");
		PersistentData.setSelectedCriteria(criteriaSelection);
		return selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		if (result == null) {
			result = inflater.inflate(R.layout.adapter_sorter_item, null);
		}

		TextView criteriaTitle = (TextView) result.findViewById(R.id.sort_item_title);
		RadioButton criteriaRadio = (RadioButton) result.findViewById(R.id.sorter_radio);

		criteriaRadio.setChecked(!criteriaSelection.get(position).equals(""));
		criteriaTitle.setText(criteriaItems.get(position));

		return result;
	}

}
