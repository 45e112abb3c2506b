/*
 * Shows vendor ratings in a list, optionally preceded by one header view that the caller supplies.
 * When the header is set, getCount adds one row and getItem shifts positions down by one, so
 * rating rows map back to list indices. Rating rows come from the list passed to setItems, since
 * both constructors start with an empty list.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.rocket.framework.objects.VendorRating;
import pt.rocket.services.ServiceManager;

public class RestaurantDetailsAdapter extends BaseAdapter {
    /**
     * Two view types make the list recycle header and rating rows separately, so a rating row is
     * never handed the header as convertView.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_RATING = 1;
    private ArrayList<VendorRating> mList;

    private LayoutInflater inflater;

    private View mAditionalView = null;
    
    /**
     * Formats rating dates as day/month/year using the device's default locale.
     */
    private DateFormat mDf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    public RestaurantDetailsAdapter(Context context, List<VendorRating> objects) {
	this(context, objects, null);
    }
    
    public RestaurantDetailsAdapter(Context context, List<VendorRating> objects, View additionalView) {
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	mList = new ArrayList<VendorRating>();
	mAditionalView = additionalView;
    }
        
    @Override
    public int getViewTypeCount() {
	return 2;
    }
    
    @Override
    public boolean isEnabled(int position) {
	// Every row, the header included, is disabled and so is not clickable or selectable.
	return false;
    }

    @Override
    public int getItemViewType(int position) {
	return (mAditionalView != null && position == 0)  ? VIEW_TYPE_HEADER : VIEW_TYPE_RATING;
    }
    
    @Override
    public int getCount() {
	int count = 0;
	// With a header and three ratings, the count is 4.
	if ( mAditionalView != null ) count++;
	if ( mList != null ) count += mList.size();
	return count;
    }

    @Override
    public Object getItem(int position) {
	Object obj = null;
	if ( mAditionalView != null ) {
	    // The header position yields null. With a header, position 2 maps to rating index 1.
	    // Positions past the end also yield null.
	    if( position == 0 ) return obj;
	    position -= 1;
	}

	if ( mList != null && mList.size() > position ) obj = mList.get(position); 
	return obj;
    }

    @Override
    public long getItemId(int position) {
	// Every row reports id 0.
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	
	View view;
	if ( getItemViewType(position) == VIEW_TYPE_HEADER && mAditionalView != null ) {
	    // A view can have only one parent, so the header is detached from any other container
	    // before it is returned for this list.
	    if ( mAditionalView.getParent() != null && mAditionalView.getParent() != parent ) {
		((ViewGroup)mAditionalView.getParent()).removeView(mAditionalView);
	    }
	    view = mAditionalView;
	}
	else {
	    if (convertView == null) {
		view = inflater.inflate(R.layout.adapter_restaurant_ratings, null);
	    } else {
		view = convertView;
	    }
	    VendorRating rating = (VendorRating) getItem(position);
	    // A null rating leaves the reused view showing its previous content.
	    if( rating != null ) {
		RatingBar rate = (RatingBar) view.findViewById(R.id.vendor_rating_bar);
		TextView date = (TextView) view.findViewById(R.id.vendor_rating_date);
		TextView comment = (TextView) view.findViewById(R.id.vendor_rating_comment);
		TextView ratingText = (TextView) view.findViewById(R.id.vendor_rating_text);
		TextView customerName = (TextView) view.findViewById(R.id.vendor_rating_customer_name);

		String dateString = mDf.format(rating.getDate());
		
		rate.setRating(rating.getAverageRating());
		date.setText(dateString);
		comment.setText(rating.getRatingComment());
		// Shows the average as a number out of five, for example 4.5 becomes "4.5/5".
		ratingText.setText(rating.getAverageRating()+"/5");
		
		if(ServiceManager.ConfigurationService().getConfiguration().getRatingNamePolicy().equals("anonymous")){
		    customerName.setVisibility(View.GONE);
		    view.findViewById(R.id.text_by).setVisibility(View.GONE);
		}else{
		    customerName.setVisibility(View.VISIBLE);
		    customerName.setText(rating.getCustomerName());
		    // Under a non-anonymous policy, an empty name still hides both the name and the "by"
		    // label. A null name throws here.
		    if(rating.getCustomerName().equals("")){
			customerName.setVisibility(View.GONE);
			view.findViewById(R.id.text_by).setVisibility(View.GONE);
		    }else{
			view.findViewById(R.id.text_by).setVisibility(View.VISIBLE);
		    }
		}
	    }
	}
	return view;
    }

    public void setAdditionalView(View view) {
	// Changes the count and every row's position; the list only picks this up after a data-set
	// change notification.
	mAditionalView = view;
    }

    public void clear() {
	// Clears in place, so after setItems this also empties the caller's list.
	if ( mList != null ) mList.clear();
    }

    public void setItems(ArrayList<VendorRating> items) {
	// Stores the caller's list by reference rather than copying it.
	this.mList = items;
    }
}
