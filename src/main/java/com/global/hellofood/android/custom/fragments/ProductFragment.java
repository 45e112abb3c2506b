/*
 * Base for product screens that call back into their host. The listener is taken from the activity
 * on attach and dropped on detach, so it is only usable while the fragment is attached.
 */
package com.global.hellofood.android.custom.fragments;

import android.app.Activity;

import pt.rocket.framework.objects.ProductVariation;

public abstract class ProductFragment extends FoodpandaFragment {

	protected ProductActivityActions mListener;

	public interface ProductActivityActions {
		public void setProductVariation(ProductVariation variation);
		public void updateShoppingCartData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement ProductActivityActions, or attaching throws
		// ClassCastException.
		mListener = (ProductActivityActions) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;
	}
}
