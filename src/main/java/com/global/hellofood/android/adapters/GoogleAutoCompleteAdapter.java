/*
 * Turns a list of address predictions into three kinds of row, chosen per position by
 * getItemViewType: predictions, an attribution row at the end, and a single no-results row.
 * getCount, getItemViewType, isEnabled and getView all branch on the same null-or-empty check.
 * That keeps them consistent when updateList swaps the list.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;

import pt.rocket.framework.objects.AddressAutocomplete;

/**
 * Google Places predictions, followed by the "powered by Google" row. An empty answer shows one
 * "no results" row, and no answer (null) shows nothing. Only the prediction rows can be clicked.
 */
public class GoogleAutoCompleteAdapter extends BaseAdapter {
	/**
	 * The row types run from 0 to 2, as getViewTypeCount requires.
	 */
	private static final int NORMAL_ROW = 0;
	private static final int POWERED_BY_GOOGLE_ROW = 1;
	private static final int NO_ITEMS_ROW = 2;

	private ArrayList<AddressAutocomplete> mItems;
	private LayoutInflater mLayoutInflater;

	public GoogleAutoCompleteAdapter(Context context, ArrayList<AddressAutocomplete> items) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference.
		mItems = items;
	}

	/**
	 * No change notification is sent here.
	 */
	public void updateList(ArrayList<AddressAutocomplete> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		if (mItems == null) {
			return 0;
		}
		// Three predictions give four rows, the last being the attribution row; an empty list
		// gives one row.
		return mItems.size() > 0 ? mItems.size() + 1 : 1;
	}

	@Override
	public AddressAutocomplete getItem(int position) {
		// null for the "powered by Google" and "no results" rows
		return mItems != null && position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only prediction rows are enabled, so the list ignores taps on the other two kinds.
		return getItemViewType(position) == NORMAL_ROW;
	}

	@Override
	public int getViewTypeCount() {
		// With three types, the list reuses a view only for a row of the same kind, so each case
		// below can reuse convertView as it is.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A null list also maps here, though getCount is then zero, so no row asks.
		if (mItems == null || mItems.size() == 0) {
			return NO_ITEMS_ROW;
		}
		return position < mItems.size() ? NORMAL_ROW : POWERED_BY_GOOGLE_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		switch (getItemViewType(position)) {
		case POWERED_BY_GOOGLE_ROW:
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.powered_by_google_line, null);
			}
			return view;
		case NO_ITEMS_ROW:
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.no_results_line, null);
			}
			return view;
		default:
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.autocomplete_item, null);
			}
			TextView text = (TextView) view.findViewById(R.id.autocomplete_text_city);
			// Only prediction rows reach here, so the position is inside mItems.
			text.setText(mItems.get(position).getDescription());
			return view;
		}
	}
}
