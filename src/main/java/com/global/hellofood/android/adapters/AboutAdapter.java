/*
 * Lists CMS page titles, then one extra fixed row whose title is a formatted string resource
 * filled with the app name. setDataSet swaps in the page list and redraws. getCount, getItem and
 * getView all treat the position just past the list as that trailing row.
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

import pt.rocket.framework.objects.CMSPage;

public class AboutAdapter extends BaseAdapter {
	private ArrayList<CMSPage> items = new ArrayList<CMSPage>();
	private LayoutInflater inflater;

	/**
	 * View holder kept in each row's tag, so recycled rows skip the findViewById lookup.
	 */
	private class Details {
		public TextView titleTextView;
	}

	public AboutAdapter(final Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// one extra row at the end for rating the app
		return items.size() + 1;
	}

	@Override
	public Object getItem(final int position) {
		// With 3 pages, position 3 is the trailing row and yields null.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;
		Details details;
		if (view == null) {
			view = inflater.inflate(R.layout.about_item_layout, null);
			details = new Details();
			details.titleTextView = (TextView) view
					.findViewById(R.id.menu_item_title);
			view.setTag(details);
		} else
			details = (Details) view.getTag();

		String title;
		// With 3 pages, getCount() is 4, so rows 0-2 show page titles and row 3 shows the
		// formatted message.
		if (position < getCount() - 1) {
			final CMSPage page = items.get(position);
			title = page.getTitle();
		} else {
			title = String.format(parent.getContext().getString(
					R.string.STRING_APPIRATER_MESSAGE_TITLE),
					parent.getContext().getString(R.string.app_name));

		}
		details.titleTextView.setText(title);
		return view;
	}

	public void setDataSet(final ArrayList<CMSPage> value) {
		// Stores the passed list itself, so later changes made through the caller's reference show
		// up on the next redraw.
		items = value;
		this.notifyDataSetChanged();
	}
}
