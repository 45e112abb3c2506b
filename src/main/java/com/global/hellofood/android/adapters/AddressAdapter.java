/*
 * Shows customer addresses as rows with a radio button, with at most one checked. update builds a
 * list of AdapterItem parallel to addresses, holding each address's display text and selection
 * flag, so index i in both lists is the same address. getView reads both lists by position, and
 * selectItem moves the check and redraws.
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

import pt.rocket.framework.objects.AddressCustomer;
import pt.rocket.framework.objects.DynamicAddress;

public class AddressAdapter extends BaseAdapter {

	ArrayList<AddressCustomer> addresses = new ArrayList<AddressCustomer>();
	ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();
	LayoutInflater inflater;

	public AddressAdapter(final Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not call notifyDataSetChanged, so the list shows the new rows only after a later
	 * redraw, such as the one selectItem triggers.
	 */
	public void update(final ArrayList<AddressCustomer> addresses,
			final ArrayList<DynamicAddress> customerSettings) {
		this.addresses = addresses;
		items.clear();
		for (final AddressCustomer address : addresses) {
			final AdapterItem item = new AdapterItem(address, customerSettings);
			items.add(item);
		}
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public AddressCustomer getItem(final int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final AddressCustomer address = addresses.get(position);
		final AdapterItem item = items.get(position);
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.adapter_address, null);
		final TextView textView = (TextView) view
				.findViewById(R.id.addressTextView);
		textView.setText(item.text);
		// The row's tag carries its AddressCustomer, so code holding the row view can get its
		// address through getTag.
		view.setTag(address);
		final RadioButton radioButton = (RadioButton) view
				.findViewById(R.id.address_radio);
		if (item.selected)
			radioButton.setChecked(true);
		else
			radioButton.setChecked(false);

		// no separator below the last row
		if (position == items.size() - 1)
			view.findViewById(R.id.address_separator).setVisibility(View.INVISIBLE);
		else
			view.findViewById(R.id.address_separator).setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Per-row display state: text is computed once at update time from the customer settings, and
	 * selected starts false.
	 */
	private class AdapterItem {
		String text;
		boolean selected;

		public AdapterItem(final AddressCustomer address,
				final ArrayList<DynamicAddress> customerSettings) {
			text = address.getAddressText(customerSettings);
			selected = false;
		}
	}

	/**
	 * Clears every flag first. An out-of-range position leaves nothing selected and skips
	 * notifyDataSetChanged, so the visible radios stay as they were until the next redraw.
	 */
	public void selectItem(final int position) {
		for (final AdapterItem item : items)
			item.selected = false;
		if (items.size() > position) {
			items.get(position).selected = true;
			notifyDataSetChanged();
		}
	}

}
