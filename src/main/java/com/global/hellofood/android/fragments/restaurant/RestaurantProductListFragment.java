/*
 * Loads and lists the products of one menu category for the vendor being visited. The adapter is
 * made in onAttach, and onCreate reads the menu and category from the arguments and starts the
 * first request, before any view exists. onCreateView then attaches that same adapter, so results
 * show whether they arrive before or after it. onCategoryChanged empties the list and loads again
 * for the new category, and a tap hands the product to ProductVariationActivity.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.activities.ProductVariationActivity;
import com.global.hellofood.android.custom.fragments.RestaurantFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuCategory;
import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

/**
 * The products of one menu category (menu/getproducts). A tap opens the product's variations.
 */
public class RestaurantProductListFragment extends RestaurantFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "RestaurantProductListFragment";

	private ProductListAdapter mAdapter;
	private Menu mMenu;
	private MenuCategory mCategory;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here rather than in onCreateView because the request started in onCreate fills
		// it before the view exists.
		mAdapter = new ProductListAdapter(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Either value may be missing, in which case getProducts returns without loading.
			mMenu = getArguments().getParcelable("menu");
			mCategory = getArguments().getParcelable("category");
		}

		getProducts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.restaurant_menus_list_fragment,
				null);

		ListView list = (ListView) view.findViewById(R.id.menuList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		mListener.setMenuTitleCategories();
	}

	/**
	 * Shows the products of the new category in place of the current ones.
	 */
	@Override
	public void onCategoryChanged(MenuCategory category) {
		mCategory = category;
		// Empties the list at once, so the previous category's products do not show while the new
		// ones load.
		mAdapter.setProducts(null);
		getProducts();
	}

	/**
	 * Loads the products of the current category of the visiting vendor. Without a menu, category
	 * or vendor nothing is loaded.
	 */
	private void getProducts() {
		// The vendor is read on each call, so a load uses whichever vendor the cart manager holds
		// at that moment.
		Vendor vendor = ShoppingCartManager.getSingleton().getVisitingVendor();
		if (mMenu == null || mCategory == null || vendor == null) {
			return;
		}

		// Every outcome of the request, success or failure, ends in hideLoading.
		showLoading();
		ServiceManager.MenuService().getMenuProductService(vendor.getCode(),
				mCategory.getId(), mMenu.getId(),
				new BaseApiCaller.onCompletedListerner<ArrayList<Product>>() {

					@Override
					public void onSuccess(ArrayList<Product> products) {
						// The returned list is kept by reference; a null result shows an empty
						// list.
						mAdapter.setProducts(products);
						hideLoading();
					}

					@Override
					public void onFail(ApiError error) {
						// While paused, no error dialog is shown. A null error or code 3 means
						// the menu has no delivery products.
						if (!paused && getActivity() != null) {
							String message;
							if (error == null || error.getCode() == 3) {
								message = getString(R.string.STRING_ERROR_DELIVERY_MENU);
							} else {
								message = error.getMessage();
							}
							Dialog dialog = UIUtils.createDialogMessage(getActivity(),
									false, true, false, "", message, "", "");
							dialog.show();
						}
						hideLoading();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), ProductVariationActivity.class);
		// The extra is the Product itself, taken from the adapter at the tapped position.
		i.putExtra(ProductVariationActivity.BUNDLE_PRODUCT, mAdapter.getItem(position));
		startActivity(i);
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.restaurant_products_screen);
	}

	/**
	 * One row per product: title and lowest price, with the price before discount struck through
	 * when it differs.
	 */
	private static class ProductListAdapter extends BaseAdapter {

		/**
		 * Starts empty, so the list can be shown before the first result arrives.
		 */
		private ArrayList<Product> mProducts = new ArrayList<Product>();
		private LayoutInflater mInflater;

		public ProductListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setProducts(ArrayList<Product> products) {
			mProducts = (products == null) ? new ArrayList<Product>() : products;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mProducts.size();
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are product ids, so the id passed to onItemClick is the product's id, not
			// its position.
			return mProducts.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.adapter_product_list, null);
			}
			Product product = mProducts.get(position);

			TextView title = (TextView) view.findViewById(R.id.product_head_title);
			TextView price = (TextView) view.findViewById(R.id.product_head_price);
			TextView oldPrice = (TextView) view.findViewById(R.id.product_head_price_old);

			title.setText(product.getTitle());

			// Example: a lowest price of 12.50 and a lowest discounted price of 10.00 show 10.00,
			// with 12.50 struck through beside it.
			double fullPrice = product.getMinimumPrice();
			double discountPrice = product.getMinimumDiscountPrice();
			price.setText(Utils.formatCurrency(discountPrice));
			if (fullPrice != discountPrice) {
				// The strike flag is ORed into the existing paint flags and stays set on recycled
				// rows; the else branch only hides the text.
				oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				oldPrice.setVisibility(View.VISIBLE);
				oldPrice.setText(Utils.formatCurrency(fullPrice));
			} else {
				// INVISIBLE rather than GONE keeps the space, so rows line up whether or not an
				// old price is shown.
				oldPrice.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
