/*
 * Feeds a list view with vendor rows, section header rows and an optional leading "reorder" row.
 * updateValues copies the incoming vendors into a master list and a displayed list, then
 * updateAdapterFilters rebuilds the displayed list from the master list using the sort and filter
 * choices held in PersistentData and refreshes the view. While the reorder row is shown every
 * position is shifted by one, so getCount, getItem and getItemViewType must all apply the same
 * offset. getView picks a layout by view type and caches the row's child views in a Details holder
 * stored as the view's tag.
 */
package com.global.hellofood.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.hellofood.android.CustomerOrdersVendorsActivity;
import com.global.hellofood.android.R;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;

import java.util.ArrayList;
import java.util.Iterator;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.framework.objects.VendorBase;
import pt.rocket.services.ServiceManager;

public class RestaurantListAdapter extends BaseAdapter {
	/**
	 * mItems keeps the full list from the last updateValues call; mFilteredItems is what is
	 * displayed and is always rebuilt from mItems.
	 */
	private ArrayList<Vendor> mItems;
	private ArrayList<Vendor> mFilteredItems;
	private LayoutInflater inflater;
	private boolean showReorderItem;
	private boolean allowReviews;

	/**
	 * The ListView uses these values as indices into its recycling pools, so each must stay below
	 * the 3 returned by getViewTypeCount.
	 */
	private class viewType{
		static final int header = 0;
		static final int detail = 1;
		static final int reorder = 2;
	}
	
	public RestaurantListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFilteredItems = new ArrayList<Vendor>();
		mItems = new ArrayList<Vendor>();
		showReorderItem = false;
		// Read once at construction, so a later configuration change is only picked up by a new
		// adapter.
		allowReviews =  ServiceManager.ConfigurationService().getConfiguration().isAllowReviews();
	}

	public void updateValues(ArrayList<Vendor> items) {
		mFilteredItems.clear();
		mItems.clear();
		// A null argument is treated as an empty list, so both lists end up empty.
		if (items == null) {
			items = new ArrayList<Vendor>();
		}

		mFilteredItems.addAll(items);
		mItems.addAll(items);
		
		// Reapplies the saved sort and filter choices to the new data and refreshes the view.
		updateAdapterFilters();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (showReorderItem) {
			//"Reorder" Count
			count+=1;
		}
		return count + mFilteredItems.size();
	}

	@Override
	public Vendor getItem(int location) {
		// Example: with the reorder row shown, position 0 returns null and position 3 maps to
		// mFilteredItems index 2.
		if (showReorderItem) {
			if (location == 0) {
				//"Reorder" position
				return null;
			} else {
				//Remove the "Reorder" item
				location -= 1;
			}
		}
		return mFilteredItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (showReorderItem && position == 0) {
			return viewType.reorder;
		} else {
			Vendor item = getItem(position);
			if(item != null){
				String vendorCode = item.getDescription();
				// Header rows are Vendor objects whose description is "vendor_group"; any other
				// description makes a detail row, and a null description would throw here.
				if(vendorCode.equals("vendor_group")){
					return viewType.header;
				}else{
					return viewType.detail;
				}
			}else{
				// A null item is drawn as the reorder row.
				return viewType.reorder;
			}
		}
	}
	
	public Vendor getVendorByCode(String code){
		// Only the displayed list is searched, so a vendor removed by the current filters is not
		// found; the first matching code wins.
		for (Vendor vendor : mFilteredItems) {
			if (vendor.getCode().equals(code)) {
				return vendor;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView;
		Vendor item = getItem(position);
		
		int type = getItemViewType(position);
		Details details;
		
		// A recycled view is reused together with the Details holder in its tag. For the reorder
		// type, the header layout inflated below is replaced by getReorderView later on.
		if (convertView != null) {
			newView = convertView;
			details = (Details) newView.getTag();
		} else {
			details = new Details();

			if(type == viewType.detail){
				newView = inflater.inflate(R.layout.adapter_restaurant_list, null);
			}else{
				newView = inflater.inflate(R.layout.adapter_restaurant_list_header, null);
			}
			
			if(type == viewType.detail){
				details.titleView = (TextView) newView.findViewById(R.id.restaurant_header_title_textview);
				details.halalView = newView.findViewById(R.id.restaurant_header_content_halal);
				details.deliveryTimeView = (TextView) newView.findViewById(R.id.restaurant_header_content_delivery_time);
				details.cuisinesView = (TextView) newView.findViewById(R.id.restaurant_content_cuisines);
				details.feeView = (TextView) newView.findViewById(R.id.restaurant_delivery_fee);
				details.minValueView = (TextView) newView.findViewById(R.id.restaurant_min_value);
				details.discountView = newView.findViewById(R.id.restaurant_content_extra_discount);
				
				details.vendorImage = null;
				details.vendorImage = (ImageView) newView.findViewById(R.id.vendor_logo);
				
			}else if(type == viewType.header){
				details.titleView = (TextView) newView.findViewById(R.id.restaurant_headers);
				// Header rows are disabled and not clickable, so they cannot be picked as a
				// vendor.
				newView.setEnabled(false);
				newView.setClickable(false);
			}
			

			newView.setTag(details);
		}

		Context context = parent.getContext();
		if (type == viewType.detail) {
			
			// Clears the recycled row's old logo so it does not show while the new image loads.
			details.vendorImage.setImageDrawable(null);
			
			String deliveryValue = item.getMinDeliveryValueFormatted();
			String deliveryFee = item.getDeliveryFeeFormatted();

			String imageUrl = UIUtils.getVendorImagePath(item.getLogoPath());
			if (imageUrl != null) {
				ImageLoaderManager.getImageLoader().displayImage(imageUrl, details.vendorImage);
			} else {
				details.vendorImage.setImageResource(R.drawable.img_default);
			}
			details.titleView.setText(item.getTitle());
			details.halalView.setVisibility(item.hasHalal() ? View.VISIBLE : View.GONE);
			details.deliveryTimeView.setText(item.getMinDeliveryTime() + " " + context.getString(R.string.STRING_DELIVERY_TIME_UNIT));
			details.cuisinesView.setText(item.getCuisinesString());
			// A null formatted fee is shown as free delivery.
			if(deliveryFee!=null) {
				details.feeView.setText(deliveryFee);
			}
			else {
				details.feeView.setText(R.string.STRING_DELIVERY_FEE_FREE);
			}
			
			details.minValueView.setText(deliveryValue);
			details.discountView.setVisibility(item.isHasDiscount() ? View.VISIBLE : View.GONE);

			// Background colours alternate by position; while the reorder row is shown, that row
			// is counted in the parity.
			if (position % 2 == 0) {
				newView.setBackgroundColor(newView.getResources().getColor(R.color.cell_light_grey));
			} else {
				newView.setBackgroundColor(newView.getResources().getColor(R.color.cell_lighter_grey));
			}

			// The rating bar is looked up on every bind instead of being cached in Details.
			RatingBar rating = (RatingBar) newView.findViewById(R.id.vendor_rating_bar);
			if(allowReviews){
				rating.setVisibility(View.VISIBLE);
				rating.setRating(item.getAverageRating());
			}else{
				rating.setVisibility(View.GONE);
			}
				
			}else if(type == viewType.header){
			String title;
			// A header whose code is "open_vendor" gets the open-section suffix; any other code
			// gets the closed-section suffix.
			if(item.getCode().equals("open_vendor")){
				title = item.getTitle()+" "+context.getString(R.string.STRING_RESTAURANTS_SECTION_OPEN);
			}else{
				title = item.getTitle()+" "+context.getString(R.string.STRING_RESTAURANTS_SECTION_CLOSED);
			}
			
            details.titleView.setText(title);
		} else if (type == viewType.reorder) {
			// A new reorder view is inflated on every call, and convertView is not reused.
			newView = getReorderView();
		}

		return newView;
	}

	public View getReorderView() {
		View viewResult = inflater.inflate(R.layout.view_reorder, null);
		View ReorderButon = viewResult.findViewById(R.id.button_reorder);
		ReorderButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inflater's context is the activity passed to the constructor, so the orders
				// screen is started from that activity.
				final Context context = inflater.getContext();
				Intent intent = new Intent(context, CustomerOrdersVendorsActivity.class);
				context.startActivity(intent);
			}
		});
		return viewResult;
	}

	/**
	 * Holder for a row's child views. For header rows only titleView is filled in.
	 */
	private class Details {
		TextView titleView;
		ImageView vendorImage;
		View halalView;
		TextView deliveryTimeView;
		TextView cuisinesView;
		TextView feeView;
		TextView minValueView;
		View discountView;
	}

	public void setShowReorderItem(boolean value) {
		// Only notifies when the value actually changes, so repeated calls with the same value
		// cause no refresh.
		if (showReorderItem != value) {
			showReorderItem = value;
			notifyDataSetChanged(); 
		}
	}

	public void updateAdapterFilters() {

		// Always starts again from the full list, so filters do not pile up across calls.
		mFilteredItems.clear();
	
		mFilteredItems.addAll(mItems);
		
		// When the filter flag is off, the displayed list is an unmodified copy of mItems.
		if(PersistentData.getFilterFlag()) {
			if(PersistentData.getSortingMethodSelected()!=-1) {
				Log.i("SORTING METHOD SELECTED"," = "+PersistentData.getSortingMethodSelected());	
				// Indices 0, 1 and 2 follow the order of SortAdapter's labels: minimum value,
				// delivery fee, delivery time. Any other value leaves the order unchanged.
				switch(PersistentData.getSortingMethodSelected()) {
				case 0:
					// The helper's result is reassigned to the field, so mFilteredItems may now
					// point to the list the helper returned.
					mFilteredItems = Utils.sortByMinimumOrder(mFilteredItems);
					break;
				case 1:
					mFilteredItems = Utils.sortByDeliveryFee(mFilteredItems);
					break;
				case 2:
					mFilteredItems = Utils.sortByDeliveryTime(mFilteredItems);
					break;
				}
			}
			// Cuisine and criteria filters run after sorting, and each only when its selection is
			// not empty.
			if(PersistentData.getSelectedCuisines().size()>0) {
				Log.i("FILTERING"," BY CUSINES");
				mFilteredItems = Utils.filterByCousines(mFilteredItems, PersistentData.getSelectedCuisines());
			}				

			if(PersistentData.getSelectedCriteria().size()>0) {
				Log.i("FILTERING"," BY CRITERIA");
				mFilteredItems = Utils.filterByCriteria(mFilteredItems, PersistentData.getSelectedCriteria());
			}				
			
		}		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live master list itself, not the filtered one.
	 */
	public ArrayList<Vendor> getItems() {
		return mItems;
	}
	
	
}
