/*
 * Builds its rows from the caller's categories, with an optional placeholder in front, and shows
 * each category's title. The constructor reads the deals title from resources before the first
 * updateCategories, which needs it for the placeholder. Because the placeholder takes position 0,
 * positions shift by one when deals are on: categories [A, B] become rows [Deals, A, B], and
 * position 1 is A.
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

import pt.rocket.framework.objects.MenuCategory;

/**
 * Lists the categories of a menu. With deals, a "Deals" row comes first; its category carries
 * INVALID_CATEGORY_ID, which opens the deals list instead of a product list.
 */
public class MenuCategoryAdapter extends BaseAdapter {

	private ArrayList<MenuCategory> mCategories = new ArrayList<MenuCategory>();
	private LayoutInflater mInflater;
	private String mDealsTitle;

	public MenuCategoryAdapter(Context context, ArrayList<MenuCategory> categories, boolean withDeals) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must be set before updateCategories runs below, because that method copies it into the
		// deals placeholder.
		mDealsTitle = context.getString(R.string.STRING_DEALS);
		updateCategories(categories, withDeals);
	}

	/**
	 * The rows are copied from the given list. No change notification is sent here.
	 */
	public void updateCategories(ArrayList<MenuCategory> categories, boolean withDeals) {
		// Builds a fresh list each time, so later changes to the caller's list do not show.
		mCategories = new ArrayList<MenuCategory>();
		if (withDeals) {
			MenuCategory deals = new MenuCategory();
			deals.setMenuTitle(mDealsTitle);
			mCategories.add(deals);
		}
		if (categories != null) {
			mCategories.addAll(categories);
		}
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public MenuCategory getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.menu_category_list_item, null);
		}
		MenuCategory category = mCategories.get(position);
		TextView categoryName = (TextView) view.findViewById(R.id.category_name);
		// Any row whose id is INVALID_CATEGORY_ID shows the deals title, whatever title it
		// carries.
		if (category.getId() == MenuCategory.INVALID_CATEGORY_ID) {
			categoryName.setText(mDealsTitle);
		} else {
			categoryName.setText(category.getTitle());
		}
		return view;
	}
}
