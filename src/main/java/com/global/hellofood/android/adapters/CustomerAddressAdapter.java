/*
 * Lists saved customer addresses, plus a last row for adding one. update supplies both the
 * addresses and the country's address fields, which getView needs to turn each address into text.
 * Deletions are not done here: they are reported by index to the OnItemDeleteListener. The rows
 * only change when update is called again.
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

import pt.rocket.framework.objects.AddressCustomer;
import pt.rocket.framework.objects.DynamicAddress;

/**
 * The customer's addresses, each with a delete button, then one last row that adds a new address.
 */
public class CustomerAddressAdapter extends BaseAdapter {

	/**
	 * index is the row position, which is also the address's index in the list given to update.
	 */
	public interface OnItemDeleteListener {
		public void onClickDelete(int index);
	}

	private ArrayList<AddressCustomer> mAddresses = new ArrayList<AddressCustomer>();
	/**
	 * Null until update is called; passed as is to getAddressText.
	 */
	private ArrayList<DynamicAddress> mFields;
	private LayoutInflater mInflater;
	private OnItemDeleteListener mOnItemDeleteListener;

	public CustomerAddressAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnItemDeleteListener(OnItemDeleteListener listener) {
		mOnItemDeleteListener = listener;
	}

	/**
	 * The address text is built from the fields, as configured for the country.
	 */
	public void update(ArrayList<AddressCustomer> addresses, ArrayList<DynamicAddress> fields) {
		// The list is kept by reference; a null list shows only the new-address row.
		mAddresses = (addresses == null) ? new ArrayList<AddressCustomer>() : addresses;
		mFields = fields;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// one extra row at the end for a new address
		return mAddresses.size() + 1;
	}

	@Override
	public AddressCustomer getItem(int position) {
		// The new-address row has no address behind it.
		return position < mAddresses.size() ? mAddresses.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_customer_address, null);
		}
		TextView addressText = (TextView) view.findViewById(R.id.customer_address_text);
		View deleteButton = view.findViewById(R.id.customer_address_delete);

		// Example: with two addresses, rows 0 and 1 are addresses and row 2 is the new-address
		// row.
		if (position < mAddresses.size()) {
			addressText.setText(mAddresses.get(position).getAddressText(mFields));
			deleteButton.setVisibility(View.VISIBLE);
			// A new listener is set on every bind, so a recycled row always reports its current
			// position.
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemDeleteListener != null) {
						mOnItemDeleteListener.onClickDelete(position);
					}
				}
			});
		} else {
			addressText.setText(parent.getContext().getString(R.string.STRING_CREATE_ADDRESS_TITLE));
			deleteButton.setVisibility(View.GONE);
			// Clearing the listener stops a recycled address row from reporting a delete when it
			// is reused as the new-address row.
			deleteButton.setOnClickListener(null);
		}
		return view;
	}
}
