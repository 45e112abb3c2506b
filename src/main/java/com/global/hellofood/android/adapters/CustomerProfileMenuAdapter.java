/*
 * Keeps menu rows as pairs of string resource ids and turns them into text only when a row is
 * bound. Callers build the menu with addItem, which refreshes the list on every call. After
 * clearAllItems, the list refreshes on the next addItem or an explicit notification.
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

/**
 * The profile menu: each row is a title with a line of detail below it, both string resources.
 */
public class CustomerProfileMenuAdapter extends BaseAdapter {

	/**
	 * Each entry is {titleRes, detailRes}, in the order the items were added.
	 */
	private ArrayList<int[]> mItems = new ArrayList<int[]>();
	private LayoutInflater mInflater;

	public CustomerProfileMenuAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(int titleRes, int detailRes) {
		mItems.add(new int[] { titleRes, detailRes });
		notifyDataSetChanged();
	}

	/**
	 * No change notification is sent here.
	 */
	public void clearAllItems() {
		mItems.clear();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the two-element resource pair, not text.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_customer_profile_menu_item, parent, false);
		}
		int[] item = mItems.get(position);
		TextView title = (TextView) view.findViewById(R.id.profile_menu_item_title);
		TextView detail = (TextView) view.findViewById(R.id.profile_menu_item_detail);
		// setText with an int looks the id up as a string resource.
		title.setText(item[0]);
		detail.setText(item[1]);
		return view;
	}
}
