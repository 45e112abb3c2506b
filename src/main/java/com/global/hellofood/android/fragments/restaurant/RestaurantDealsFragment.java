/*
 * Lists a restaurant's deals and lets the user follow each one. getDeals fetches the visiting
 * vendor's discounts, and initialize clears the adapter and resolves each discount by its
 * condition type. Product discounts are resolved asynchronously by a menu-product request,
 * category discounts from the listener's categories, and any other type is added with a null
 * object. A click goes back for vendor-wide or menu-wide discounts, switches the category for
 * category discounts, and for product discounts re-fetches the product and opens
 * ProductVariationActivity. A "menu" argument is required; without it the fragment backs out.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.activities.ProductVariationActivity;
import com.global.hellofood.android.adapters.RestaurantDealsAdapter;
import com.global.hellofood.android.custom.fragments.RestaurantFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuCategory;
import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.ProductVariation;
import pt.rocket.framework.objects.ShoppingCartDiscount;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

/**
 * This fragment shows all deals from a restaurant
 * 
 */
public class RestaurantDealsFragment extends RestaurantFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "RestaurantDealsFragment";

	private RestaurantDealsAdapter mAdapter;
	/**
	 * Sentinel returned by getProductId when a discount names no product; such discounts are
	 * listed with a null object.
	 */
	private static final int ILLEGAL_POSITION = -1;

	private Menu mMenu = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fresh adapter on every attach, so the list stays empty until the discounts arrive.
		// mMenu is set in onCreate, which runs after onAttach, so this fetch only fires when an
		// earlier onCreate already set it.
		mAdapter = new RestaurantDealsAdapter(activity);

		if (mMenu != null) {
			getDeals();
		}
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mMenu = getArguments().getParcelable("menu");
		}

		// Without a menu there is no menu id for product lookups, so the fragment backs out and
		// skips the fetch.
		if (mMenu == null) {
			getActivity().onBackPressed();
			return;
		}
		if (getActivity() != null)
			getDeals();
	}

	@Override
	public void onResume() {
		super.onResume();

		mListener.setMenuTitleCategories();
	}

	private void getDeals() {
		Vendor vendor = ShoppingCartManager.getSingleton()
				.getVisitingVendor();
		if (vendor == null) {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		} else {
			// Loading is hidden in both callbacks, so each outcome ends the spinner.
			showLoading();
			ServiceManager
					.VendorService()
					.getDiscounts(
							vendor.getCode(),
							new BaseApiCaller.onCompletedListerner<ArrayList<ShoppingCartDiscount>>() {

								@Override
								public void onSuccess(
										ArrayList<ShoppingCartDiscount> json) {
									initialize(json);
									hideLoading();
								}

								@Override
								public void onFail(ApiError error) {
									// While paused, the error dialog is skipped, but loading is
									// still hidden.
									if (!paused) {
										Dialog dialog = UIUtils
												.createDialogMessage(
														getActivity(),
														false,
														true,
														false,
														"",
														getString(R.string.error_getting_deals),
														"", "");
										dialog.show();
									}

									hideLoading();
								}

							});
		}
	}

	private void initialize(ArrayList<ShoppingCartDiscount> discounts) {
		// Clearing first keeps a repeat fetch from duplicating rows. Product discounts are added
		// later by their own callbacks, so the final notify only covers the synchronous ones.
		mAdapter.clear();
		for (ShoppingCartDiscount discount : discounts) {
			getDiscountObject(discount);
		}
		mAdapter.notifyDataSetChanged();
		Log.d("deals", "There are  deals");
	}

	/**
	 * Obtains the object associated with the discount, and adds it to the
	 * adapter
	 * 
	 * @param discount
	 */
	private void getDiscountObject(ShoppingCartDiscount discount) {
		// getConditionType must be non-null, since equals is called on it.
		if (discount.getConditionType().equals("product")
				|| discount.getConditionType().equals("productvariation")) {
			getDiscountProduct(discount);
		} else if (discount.getConditionType().equals("menucategory")) {
			getDiscountMenuCategory(discount);
		} else {
			mAdapter.addItem(discount, null);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the product of a discount and adds it to the adapter
	 * 
	 * @param discount
	 */
	private void getDiscountProduct(ShoppingCartDiscount discount) {
		// Example: type "product" with condition object id 12 gives 12, and "productvariation"
		// uses getProductId. Only a stored id of -1 takes the first branch.
		final int productId = getProductId(discount);
		if (productId == ILLEGAL_POSITION) {
			mAdapter.addItem(discount, null);
			mAdapter.notifyDataSetChanged();
		} else {
			int menuCategoryId = discount.getMenuCategoryId();
			showLoading();
			// The lookup passes an empty vendor code with the discount's category id and the menu
			// id. The row is added only when the reply arrives, so product deals can appear after
			// the others.
			ServiceManager
					.MenuService()
					.getMenuProductService(
							"",
							menuCategoryId,
							mMenu.getId(),
							new BaseApiCaller.onCompletedListerner<ArrayList<Product>>() {

								@Override
								public void onSuccess(ArrayList<Product> json) {
									hideLoading();
									// The first product with a matching id is attached. With no
									// match, the deal is still listed with a null object.
									for (Product product : json) {
										if (product.getId() == productId) {
											mAdapter.addItem(discount, product);
											mAdapter.notifyDataSetChanged();
											return;
										}
									}
									mAdapter.addItem(discount, null);
									mAdapter.notifyDataSetChanged();
								}

								@Override
								public void onFail(ApiError error) {
									if (!paused) {
										Dialog dialog = null;
										// The error comes from the service's getError rather than
										// the callback argument. Code 3 selects the delivery-menu
										// string; any other code shows the service's message.
										if (ServiceManager.MenuService()
												.getError().getCode() == 3) {
											dialog = UIUtils
													.createDialogMessage(
															getActivity(),
															false,
															true,
															false,
															"",
															getString(R.string.STRING_ERROR_DELIVERY_MENU),
															"", "");
										} else {
											dialog = UIUtils
													.createDialogMessage(
															getActivity(),
															false,
															true,
															false,
															"",
															ServiceManager
																	.MenuService()
																	.getError()
																	.getMessage(),
															"", "");
										}

										dialog.show();
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												Log.d("menu category", "exit 5");
											}
										});
									}
									hideLoading();
								}

							});
		}
	}

	/**
	 * get discount for a menu category
	 * 
	 * @param discount
	 */
	private void getDiscountMenuCategory(ShoppingCartDiscount discount) {
		// For category discounts the condition object id is the category id. The listener's list
		// must be non-null, since size is read before the loop.
		int menuCategoryId = discount.getConditionObjectId();
		ArrayList<MenuCategory> categories = mListener.getMenuCategories();
		Log.d("discounts", "<MC> Getting the correct menu category, there are "
				+ categories.size());
		for (MenuCategory category : categories) {
			Log.d("discounts", "Comparing " + category.getId() + " and "
					+ menuCategoryId);
			if (category.getId() == menuCategoryId) {
				// The first matching category is attached; with no match, the deal is listed with
				// a null object.
				if (mAdapter != null) {
					mAdapter.addItem(discount, category);
					mAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
		if (mAdapter != null) {
			mAdapter.addItem(discount, null);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * returns the id of the product associated with a discount
	 * 
	 * @param discount
	 * @return
	 */
	private int getProductId(ShoppingCartDiscount discount) {
		int id = ILLEGAL_POSITION;
		if (discount.getConditionType().equals("product")) {
			id = discount.getConditionObjectId();
		} else if (discount.getConditionType().equals("productvariation")) {
			id = discount.getProductId();
		}
		return id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row carries the discount and the object resolved for it.
		RestaurantDealsAdapter.AdapterItem item = mAdapter.getItem(position);
		onDiscountClick(item.discount, item.discountObject);
	}

	/**
	 * manage a specific discount clicked
	 * 
	 * @param discount
	 * @param discountObject
	 */
	private void onDiscountClick(ShoppingCartDiscount discount,
			Object discountObject) {
		Log.d("discounts", "discount click " + discount.getConditionType());
		// Discounts that cover the whole vendor or menu just return to the previous screen.
		if (discount.getConditionType().equals("vendor")
				|| discount.getConditionType().equals("multiple_vendors")
				|| discount.getConditionType().equals("menu")) {
			getActivity().onBackPressed();
		} else if (discount.getConditionType().equals("menucategory")) {
			// The cast relies on category rows holding a MenuCategory or null; with null,
			// setCategory receives null.
			MenuCategory menuCategory = (MenuCategory) discountObject;
			mListener.setCategory(menuCategory);
			mListener.updateCategoryFragment();
		} else if (discount.getConditionType().equals("product")) {
			Log.d("discounts", "product discount click ("
					+ discount.getMenuCategoryId() + ","
					+ discount.getProductId() + "," + -1 + ")");
			// -1 tells goToProduct to keep all of the product's variations.
			goToProduct(discount.getMenuCategoryId(), discount.getProductId(),
					-1);

		} else if (discount.getConditionType().equals("productvariation")) {
			Log.d("discounts", "product variation discount click ("
					+ discount.getMenuCategoryId() + ","
					+ discount.getProductId() + ","
					+ discount.getConditionObjectId() + ")");
			goToProduct(discount.getMenuCategoryId(), discount.getProductId(),
					discount.getConditionObjectId());
		} else {
			Log.e(TAG, "Discount is not supported");
			getActivity().onBackPressed();
		}
	}

	/**
	 * Returns a product corresponding to productId
	 * 
	 * @param products
	 *            List of products
	 * @param productId
	 *            id of the product to search in the list
	 * @return the product or null if not found
	 */
	private Product getProduct(ArrayList<Product> products, int productId) {
		// Linear search; the first product with the id wins, or null when none matches.
		for (Product product : products) {
			if (product.getId() == productId) {
				return product;
			}
		}
		return null;
	}

	private ProductVariation getProductVariation(
			ArrayList<ProductVariation> productVariations,
			int productVariationId) {
		// Same search for variations; each comparison is logged.
		Log.d("discounts", "#comparing the product variation "
				+ productVariations.size());
		for (ProductVariation productVariation : productVariations) {
			Log.d("discounts", "comparing " + productVariation.getId()
					+ " and " + productVariationId);
			if (productVariation.getId() == productVariationId) {
				return productVariation;
			}
		}
		Log.d("discounts", "#end comparison");
		return null;
	}

	private void goToProduct(int menuCategoryId, final int productId,
			final int productVariationId) {
		// Requires a visiting vendor, since getCode is called on it directly.
		String vendorCode = ShoppingCartManager.getSingleton()
				.getVisitingVendor().getCode();
		showLoading();
		ServiceManager
				.MenuService()
				.getMenuProductService(
						vendorCode,
						menuCategoryId,
						mMenu.getId(),
						new BaseApiCaller.onCompletedListerner<ArrayList<Product>>() {

							@Override
							public void onSuccess(ArrayList<Product> products) {
								Product product = getProduct(products, productId);
								// An unknown product ends the request silently after hiding
								// loading; nothing opens.
								if (product == null) {
									hideLoading();
									return;
								}
								ArrayList<ProductVariation> productVariations;
								// Example: variation id 7 builds a one-item list holding the
								// matching variation. If none matches, the list holds only null,
								// and retainAll then leaves the product with no variations. With
								// -1 the list is the product's own, so retainAll keeps them all.
								if (productVariationId != -1) {
									productVariations = new ArrayList<ProductVariation>();
									ProductVariation productVariation = getProductVariation(
											product.getProductVariations(),
											productVariationId);
									productVariations.add(productVariation);
								} else {
									productVariations = product
											.getProductVariations();
								}
								// The product opens with only the variations the discount is for.
								product.getProductVariations().retainAll(productVariations);
								goToProduct(product);

								hideLoading();

							}

							@Override
							public void onFail(ApiError error) {
								if (!paused) {
									Dialog dialog = null;
									// Here the callback's error is used, and a null error gets the
									// same delivery-menu message as code 3.
									if (error == null || error.getCode() == 3) {
										dialog = UIUtils
												.createDialogMessage(
														getActivity(),
														false,
														true,
														false,
														"",
														getString(R.string.STRING_ERROR_DELIVERY_MENU),
														"", "");
									} else {
										dialog = UIUtils
												.createDialogMessage(
														getActivity(),
														false,
														true,
														false,
														"",
														error.getMessage(), "",
														"");
									}

									dialog.show();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											Log.d("menu category", "exit 5");
										}
									});
								}
								hideLoading();
							}

						});
	}

	/**
	 * go to the selected product
	 * 
	 * @param product
	 *            selected product
	 */
	private void goToProduct(Product product) {
		
			// The trimmed product travels as the "product" extra.
			Intent i = new Intent(getActivity(),
					ProductVariationActivity.class);
			i.putExtra("product", product);
			startActivity(i);
		
	}

	@Override
	protected String getScreenName() {
		// The screen name comes from a string resource.
		return getString(R.string.restaurant_deals_screen);
	}

}
