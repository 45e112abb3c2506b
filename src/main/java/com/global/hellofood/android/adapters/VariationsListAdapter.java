/*
 * Lists product variations with their title and price, showing a struck-through old price when a
 * discount applies. A null list is replaced by an empty one. addAll and clear change the list
 * without notifying, so callers must call notifyDataSetChanged.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.views.FoodPandaTextView;

import java.util.ArrayList;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ProductVariation;

public class VariationsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ProductVariation> productVariation;
	
	public VariationsListAdapter(Context context,
			ArrayList<ProductVariation> productVariation) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept by reference, so the caller's list and the adapter share the same contents.
		this.productVariation = (productVariation == null) ? new ArrayList<ProductVariation>()
				: productVariation;
	}

	@Override
	public int getCount() {
		return productVariation.size();
	}

	@Override
	public ProductVariation getItem(int position) {
		return productVariation.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View result;
		ProductVariation tempVariation = productVariation
				.get(position);
		if (convertView != null) {
			result = convertView;
		} else {
			result = mInflater.inflate(R.layout.adapter_product_list, null);
		}

		FoodPandaTextView productVariationIntel = (FoodPandaTextView) result
				.findViewById(R.id.product_head_title);

		productVariationIntel.setTextColor(parent.getResources().getColor(
				R.color.black));

		// An empty title shows the add-more text instead; a null title would throw here.
		if (tempVariation.getProductVariationTitle().equals("")) {
			Log.i("ADD SIMPLE", " HERE ");
			productVariationIntel.setText(parent.getResources().getString(
					R.string.STRING_ADD_MORE));
		} else {
			productVariationIntel.setText(tempVariation
					.getProductVariationTitle());
		}

		FoodPandaTextView productVariationPrice = (FoodPandaTextView) result
				.findViewById(R.id.product_head_price);

		// Example: a price of 10.0 and a discount price of 8.0 show 8.0 with 10.0 struck out.
		// Equal values hide the old price. The comparison is exact.
		double maxPrice = tempVariation.getProductVariationPrice();
		double minPrice = tempVariation.getProductVariationDiscountPrice();

		productVariationPrice.setText(Utils
				.formatCurrency(minPrice));

        TextView oldPricetextView = (TextView) result
                .findViewById(R.id.product_head_price_old);
		if (maxPrice != minPrice) {
            // The strike-through flag is added but never removed; on recycled rows it stays set
            // while the view is hidden for undiscounted items.
            oldPricetextView.setPaintFlags(oldPricetextView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPricetextView.setVisibility(View.VISIBLE);
            oldPricetextView.setText(Utils.formatCurrency(maxPrice));
		} else {
			// INVISIBLE rather than GONE keeps the row layout the same whether or not a discount
			// applies.
			oldPricetextView.setVisibility(View.INVISIBLE);
		}
		return result;
	}

	public void addAll(ArrayList<ProductVariation> collection) {
		if (collection != null) {
			productVariation.addAll(collection);
		}
	}

	public void clear() {
		productVariation.clear();
	}
}
