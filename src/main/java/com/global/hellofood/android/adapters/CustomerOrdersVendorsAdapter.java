/*
 * Shows one row per past order, filled from the list passed to setDataSet. Each bind reads the
 * order's vendor title, its formatted date, and its total formatted as currency.
 */
package com.global.hellofood.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;

import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.OrderBase;

/**
 * The customer's past orders: vendor, date and total of each.
 */
public class CustomerOrdersVendorsAdapter extends BaseAdapter {

	private ArrayList<OrderBase> mOrders = new ArrayList<OrderBase>();
	private LayoutInflater mInflater;

	public CustomerOrdersVendorsAdapter(Activity activity, Context context) {
		mInflater = activity.getLayoutInflater();
	}

	/**
	 * The list is kept by reference, so changes to its orders show after the next notification.
	 */
	public void setDataSet(ArrayList<OrderBase> orders) {
		// A null list shows as an empty list.
		mOrders = (orders == null) ? new ArrayList<OrderBase>() : orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public OrderBase getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflating against the parent without attaching lets the row take its layout params
			// from the ListView, while the ListView adds the row itself.
			view = mInflater.inflate(R.layout.adapter_customer_order, parent, false);
		}
		OrderBase order = mOrders.get(position);

		TextView vendorName = (TextView) view.findViewById(R.id.customer_order_vendor_name);
		TextView orderDate = (TextView) view.findViewById(R.id.customer_order_date);
		TextView orderTotal = (TextView) view.findViewById(R.id.customer_order_total);

		// An order without a vendor shows an empty name instead of failing.
		vendorName.setText(order.getVendor() != null ? order.getVendor().getTitle() : "");
		orderDate.setText(order.getFormatedDate());
		orderTotal.setText(Utils.formatCurrency(order.getTotalValue()));
		return view;
	}
}
