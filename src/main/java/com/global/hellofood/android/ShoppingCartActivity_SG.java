/*
 * Shows the current shopping cart, lets the user change quantities, remove rows and edit an order
 * comment, and sends them on to checkout or back to the vendor. The cart comes from the
 * ShoppingCartManager singleton; onResume, quantity changes and removals all go through
 * updateCartData, which asks RegisterOrderService to recalculate the cart and, on success, calls
 * initialize to rebuild the header, product rows and price rows. Tapping rows drives a selection
 * mode, tracked in selectionMode and mSelectedIndexesCount, whose action-bar sub menu offers
 * select-all and remove. Quantity edits use an FPNumberPickerFragment whose target row is kept in
 * mCurrentPosition. After the activity is recreated, onRestoreInstanceState re-initializes the
 * country, logs the customer out and reloads the cart.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.hellofood.android.activities.RestaurantActivity;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.fragments.dialogs.FPNumberPickerFragment;
import com.global.hellofood.android.fragments.dialogs.FPNumberPickerFragment.NumberPickerResultListener;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.apicaller.GetTodayScheduleApiCall;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartData;
import pt.rocket.framework.objects.ShoppingCartDiscount;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.SimpleProduct;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.framework.objects.VentureSchedule;
import pt.rocket.services.ServiceManager;

/**
 * Implements OnClickListener for the add-more-products button and NumberPickerResultListener so
 * the quantity picker can report the chosen value and its dismissal back to this activity.
 */
public class ShoppingCartActivity_SG extends MasterActivity implements
		OnClickListener, NumberPickerResultListener {

	/**
	 * Bundle key under which mCurrentPosition is saved in onSaveInstanceState and read back in
	 * onRestoreInstanceState, so the row a picker was opened for survives recreation.
	 */
	private static final String CURRENT_POSITION_KEY = "currentPosition";

	/**
	 * Obtained in onCreate and reused by generateProductView and generateFreeGiftView to inflate
	 * product rows, option labels and the free-gift row.
	 */
	private LayoutInflater inflater;
	/**
	 * Fetched from ShoppingCartManager in onCreate and again in onRestoreInstanceState; finish
	 * writes the typed comment back into it, and the add-more button reads its vendor.
	 */
	private ShoppingCart shoppingCart;

	/**
	 * Taken from the from_orders extra; when true the add-more-products button reopens the cart's
	 * vendor instead of just closing this screen.
	 */
	private boolean fromOrders = false;

	private void checkForPicker() {
		// Fragments are restored by the fragment manager when the activity is recreated, so a
		// picker with this tag can already exist here; pointing its listener at this instance lets
		// onValueSelected and onDismiss reach the live activity.
		Fragment fr = getSupportFragmentManager().findFragmentByTag(
				"FPNumberPicker");

		if (fr != null) {
			((FPNumberPickerFragment) fr).setListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping_cart);

		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		checkForPicker();

		// The loader stays up until one of updateCartData's paths hides it; onResume starts that
		// call after onCreate.
		showLoading();

		shoppingCart = ShoppingCartManager.getSingleton().getShoppingCart();
		TextView commentTextView = (TextView) findViewById(R.id.checkout_comments_text);
		// The comment stored on the cart is shown first; a customer comment passed as an extra
		// further down replaces it.
		if (shoppingCart != null) {

			String orderComment = shoppingCart.getOrderComment();

			if (orderComment != null) {
				commentTextView.setText(orderComment);
			}
		}

		// The cart's area supplies the defaults; extras may override its id and coordinates, and
		// the values are written back to this same area at the end of onCreate, where
		// updateCartData later reads the coordinates for location-based calculation.
		Area area = shoppingCart.getArea();
		
		int areaId = area.getId();
		double latitude = area.getLatitude();
		double longitude = area.getLongitude();

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			if (extras.containsKey(Constants.BUNDLE_AREA_ID)) {

				Log.d("shopping_cart",
						"the area id is "
								+ extras.getInt(Constants.BUNDLE_AREA_ID));

				areaId = extras.getInt(Constants.BUNDLE_AREA_ID);
			}

			// Both coordinate extras must be present to override either one, so a lone latitude or
			// longitude extra is ignored.
			if (extras.containsKey(Constants.BUNDLE_LAT_TAG)
					&& extras.containsKey(Constants.BUNDLE_LONG_TAG)) {
				latitude = extras.getDouble(Constants.BUNDLE_LAT_TAG, latitude);
				longitude = extras.getDouble(Constants.BUNDLE_LONG_TAG,
						longitude);
			}

			if (extras.containsKey(Constants.BUNDLE_CUSTOMER_COMMENT)) {
				String comment = extras
						.getString(Constants.BUNDLE_CUSTOMER_COMMENT);

				commentTextView.setText(comment);
			}
			if (extras.containsKey("from_orders"))
			{
				fromOrders = extras.getBoolean("from_orders");
				Log.i("FROM ORDERS", " == > "+fromOrders);
			}

		}
		// With no extras the values written back are the ones just read from the area, leaving it
		// unchanged.
		area.setId(areaId);
		area.setLatitude(latitude);
		area.setLongitude(longitude);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (shoppingCart != null) {
			updateCartData(shoppingCart);
		}

	}

	@Override
	public void finish() {

		// The comment is copied into the cart after super.finish, so the paths in this class that
		// close the screen (home action, add more products, error dialogs, an emptied cart) keep
		// what the user typed.
		super.finish();

		if (shoppingCart != null) {
			TextView commentTextView = (TextView) findViewById(R.id.checkout_comments_text);

			shoppingCart.setOrderComment(commentTextView.getText().toString());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved so a quantity picker restored with the activity still updates the right row.
		outState.putInt(CURRENT_POSITION_KEY, mCurrentPosition);

		// The selected postcode is saved because onRestoreInstanceState sets it again only after
		// the country has been re-initialized.
		outState.putString("lastPostcode",
				PersistentData.getSelectedPostcode());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// -1 means no picker is open, the same value onDismiss sets.
			mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION_KEY,
					-1);

			final String lastPostcode = savedInstanceState
					.getString("lastPostcode");

			shoppingCart = ShoppingCartManager.getSingleton()
					.getShoppingCart();

			// The country list is fetched only when it is missing or empty; the result is sorted
			// before being stored, and a failure is ignored.
			if (PersistentData.getCountryList() == null
					|| PersistentData.getCountryList().size() == 0) {

				ServiceManager
						.getAllCountries(
								this,
								new onCompletedListerner<ArrayList<Country>>() {

									@Override
									public void onSuccess(
											ArrayList<Country> obj) {
										Collections.sort(obj);
										PersistentData.setCountryList(obj);
									}

									@Override
									public void onFail(ApiError obj) {
									}
								});

			}

			// The postcode is restored and the cart reloaded only after initialization by the
			// stored country succeeds; a failure shows a timeout dialog, and only while the
			// activity is not paused.
			ServiceManager
					.InitializeByCountry(
							this,
							PersistentData.getSelectedCountry(),
							new onCompletedListerner<String>() {

								@Override
								public void onSuccess(String obj) {

									PersistentData
											.setSelectedPostcode(lastPostcode);

									doLogoutAndRecoverShoppingCartValues();
								}

								@Override
								public void onFail(ApiError obj) {

									if (!paused) {
										Dialog connectionError = UIUtils
												.createDialogMessage(
														ShoppingCartActivity_SG.this,
														false,
														false,
														false,
														"",
														getResources()
																.getString(
																		R.string.STRING_TIMEOUT),
														"", "");
										connectionError.show();									
									}
								
								}
							});

		}

	}

	/**
	 * Both outcomes of the logout end in recoverShoppingCartValues; on failure the customer is
	 * reset locally first, so the screen carries on as logged out either way.
	 */
	private void doLogoutAndRecoverShoppingCartValues() {
		ServiceManager.CustomerService().logout(
				new onCompletedListerner<Boolean>() {

					@Override
					public void onSuccess(Boolean obj) {
						recoverShoppingCartValues();
					}

					@Override
					public void onFail(ApiError obj) {
						Log.e("logout", "Error logging out the user");
						ServiceManager.CustomerService().resetCustomer();
						recoverShoppingCartValues();
					}
				});

	}

	/**
	 * Refreshes user tags, resets the customer, redraws the vendor logo and halal icon from the
	 * cart's vendor and then recalculates the cart through updateCartData.
	 */
	private void recoverShoppingCartValues() {

		UATags.updateUserTags();

		Vendor vendor = shoppingCart.getVendor();

		ServiceManager.CustomerService().resetCustomer();

		String vendorLogoPath = vendor.getLogoPath();
		boolean vendorHasHalal = vendor.hasHalal();

		ImageView vendorLogo = (ImageView) findViewById(R.id.vendor_logo);
		ImageView vendorHalal = (ImageView) findViewById(R.id.vendor_halal);

		vendorHalal.setVisibility(vendorHasHalal ? View.VISIBLE : View.GONE);

		if (vendorLogo != null) {
			String path = UIUtils.getVendorImagePath(vendorLogoPath);

			// A null image path falls back to the default drawable instead of starting a load.
			if (path != null) {
				ImageLoaderManager.getImageLoader().displayImage(path,
						vendorLogo);
			} else {
				vendorLogo.setImageResource(R.drawable.img_default);
			}
		}

		updateCartData(shoppingCart);

	}

	/**
	 * Called from updateCartData's success callbacks with the manager's current cart. Rebuilds the
	 * header, action-bar count, product rows and price rows, wires the order, add-more and cancel
	 * buttons and hides the loader; without a vendor it closes the screen instead.
	 */
	private void initialize(final ShoppingCart shoppingCart) {

		if (shoppingCart.getVendor() != null) {

			setHeader(shoppingCart.getVendor());

			// Captured for the order-now listener, which checks the minimum order against it when
			// tapped; a null value is only logged here.
			final ShoppingCartData data = shoppingCart.getShoppingCartData();

			if (data == null) {

				Log.e(ShoppingCartActivity_SG.class.toString(),
						"Shopping cart data is null.");
			}

			// Refreshes the action-bar cart count from the recalculated cart.
			mActionBar.setCartValue(ShoppingCartManager.getSingleton()
					.getShoppingCart().getTotalQuantityOfProducts(), true);
			updateProductList(shoppingCart);

			setPriceData(shoppingCart);

			TextView comments = (TextView) findViewById(R.id.checkout_comments_text);

			// A non-empty comment stored on the cart overwrites what the field currently shows.
			if (!ShoppingCartManager.getSingleton().getShoppingCart()
					.getOrderComment().equals("")) {
				comments.setText(ShoppingCartManager.getSingleton()
						.getShoppingCart().getOrderComment());
			}

			// Focusing the comment field ends row selection, clearing highlighted rows and the sub
			// menu.
			comments.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						leaveSelectionMode();
					}

				}
			});

			TextView orderNowButton = (TextView) findViewById(R.id.shopping_cart_order_now_button);
			View readOnly = findViewById(R.id.readonly_view);

			// Ordering is possible only when the vendor is both delivering and open; otherwise the
			// button is disabled, relabelled with the closed title, and the read-only view is
			// shown.
			if (shoppingCart.getVendor().isDelivering()
					&& shoppingCart.getVendor().isOpen()) {
				orderNowButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The minimum-order check may block the order and show its own dialog;
						// only when it passes is the typed comment saved to the cart and the user
						// routed on.
						if (validateMinimumOrder(data)) {
						
							TextView commentTextView = (TextView) findViewById(R.id.checkout_comments_text);
							String comment = commentTextView.getText()
									.toString();

							ShoppingCartManager.getSingleton()
									.getShoppingCart().setOrderComment(comment);

							// check if the customer is logged in

							Customer customer = ServiceManager
									.CustomerService().getCustomer();

							// A logged-in customer goes straight to checkout; otherwise the login
							// step is opened with CheckoutActivity_SG's full and simple class
							// names as extras.
							if (customer != null) {

								Intent intent = new Intent(
										getApplicationContext(),
										CheckoutActivity_SG.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										getApplicationContext(),
										CheckoutStep1LoginActivity_SG.class);
								intent.putExtra(Constants.BUNDLE_CLASS_NAME_TAG,
										CheckoutActivity_SG.class.getName());
								intent.putExtra(
										Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG,
										CheckoutActivity_SG.class
												.getSimpleName());

								startActivity(intent);

							}
							
							
						}

					}
				});

				readOnly.setVisibility(View.GONE);

			} else {

				orderNowButton.setEnabled(false);
				orderNowButton.setText(R.string.STRING_RESTAURANT_CLOSED_POPUP_TITLE);
				readOnly.setVisibility(View.VISIBLE);

			}

			// Handled by this activity's onClick, which switches on the view id.
			findViewById(R.id.addMoreProductsButton).setOnClickListener(this);

			Button cancelButton = (Button) findViewById(R.id.shopping_cart_cancel_button);

			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					leaveSelectionMode();
				}
			});

			hideLoading();
		} else {
			finish();
		}

	}
	
	



	/**
	 * Shows the selection sub menu and makes each row's quantity spinner neither focusable nor
	 * clickable, so tapping a spinner while selecting does not open the picker; requestFocus is
	 * called on every row in turn.
	 */
	private void enterSelectionMode() {
		showSubMenu();
	
		LinearLayout productsList = (LinearLayout) findViewById(R.id.checkout_item_container);
	
		for (int i = 0; i < productsList.getChildCount(); i++) {
			View view = productsList.getChildAt(i);
			view.requestFocus();
			View spinnerView = view.findViewById(R.id.shoppingCartSpinnerContainer);
			if (spinnerView != null) {
				spinnerView.setFocusable(false);
				spinnerView.setClickable(false);
			}
		}
	
		// Makes the back key leave selection instead of closing the screen.
		selectionMode = true;
	}

	/**
	 * Clears every row's selection and highlight, makes the spinners clickable again, hides the
	 * sub menu and resets the count to 0. The cancel button, the back key, comment focus, removal
	 * and deselecting the last row all end selection through here.
	 */
	private void leaveSelectionMode() {
		hideSubMenu();
		LinearLayout productsList = (LinearLayout) findViewById(R.id.checkout_item_container);

		for (int i = 0; i < productsList.getChildCount(); i++) {
			View view = productsList.getChildAt(i);

			view.setSelected(false);
			view.setBackgroundColor(Color.TRANSPARENT);
			View spinnerView = view.findViewById(R.id.shoppingCartSpinnerContainer);
			if (spinnerView != null) {
				spinnerView.setClickable(true);
			}
		}

		mSelectedIndexesCount = 0;
		selectionMode = false;
	}

	/**
	 * Marks and highlights each row that has a quantity spinner, skipping the others, then
	 * refreshes the sub-menu title.
	 */
	private void selectAll() {
		LinearLayout productsList = (LinearLayout) findViewById(R.id.checkout_item_container);

		int count = 0;
		for (int i = 0; i < productsList.getChildCount(); i++) {
			View view = productsList.getChildAt(i);
			if (view.findViewById(R.id.shoppingCartSpinnerContainer) == null) {
				continue;
			}
			view.setSelected(true);
			view.setBackgroundColor(getResources().getColor(R.color.selected_item));
			count++;
		}
		// The count equals the number of product rows in the container, so the title shows every
		// product row as selected.
		mSelectedIndexesCount = count;
		setSubMenuTitle();
	}

	/**
	 * Fills the vendor logo, name, cuisine, halal icon, discount badge and rating; a null vendor
	 * closes the screen instead.
	 */
	private void setHeader(final Vendor vendor) {

		ImageView vendorLogoView = (ImageView) findViewById(R.id.vendor_logo);
		TextView vendorNameView = (TextView) findViewById(R.id.vendor_name);
		TextView vendorCuisineView = (TextView) findViewById(R.id.vendor_cuisine);
		ImageView vendorHalalView = (ImageView) findViewById(R.id.vendor_halal);

		if (vendor != null) {

			String vendorTitle = vendor.getTitle();
			String vendorCuisine = vendor.getCuisinesString();
			Boolean vendorHasHalal = vendor.hasHalal();

			if (vendorLogoView != null) {
				String path = UIUtils
						.getVendorImagePath(vendor.getLogoPath());

				if (path != null) {
					ImageLoaderManager.getImageLoader().displayImage(
							path, vendorLogoView);
				} else {
					vendorLogoView
							.setImageResource(R.drawable.img_default);
				}

				vendorLogoView.setVisibility(View.VISIBLE);
			}

			// The badge is toggled only when the view exists, following the vendor's discount
			// flag.
			View discountBadge = findViewById(R.id.discount_badge);

			if (discountBadge != null) {

				discountBadge
						.setVisibility(vendor.isHasDiscount() ? View.VISIBLE
								: View.GONE);

			}

			vendorNameView.setText(vendorTitle);
			vendorCuisineView.setText(vendorCuisine);

			vendorHalalView.setVisibility(vendorHasHalal ? View.VISIBLE
					: View.INVISIBLE);

			// Ratings appear only when the configuration allows reviews; for example 12 ratings
			// read "(12 " plus the ratings string plus ")". Otherwise the bar and its text become
			// INVISIBLE and keep their space.
			boolean allowReviews = ServiceManager.ConfigurationService()
					.getConfiguration().isAllowReviews();

			if (allowReviews) {
				float rating = vendor.getAverageRating();

				RatingBar vendorRatingView = (RatingBar) findViewById(R.id.vendor_rating);
				vendorRatingView.setRating(rating);

				int vendorNumRatings = vendor.getNumberOfRatings();

				TextView vendorRatingTextView = (TextView) findViewById(R.id.vendor_rating_text);
				vendorRatingTextView.setText("(" + vendorNumRatings + " "
						+ getResources().getString(R.string.STRING_RATINGS)
						+ ")");

			} else {
				((RatingBar) findViewById(R.id.vendor_rating))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.vendor_rating_text))
						.setVisibility(View.INVISIBLE);
			}

		} else {
			finish();
		}
	}

	/**
	 * True between enterSelectionMode and leaveSelectionMode; onKeyDown reads it.
	 */
	private boolean selectionMode = false;
	/**
	 * Number of selected rows shown in the sub-menu title; row taps add or subtract one, selectAll
	 * sets it, leaveSelectionMode resets it to 0, and row taps use it to enter or leave selection
	 * mode.
	 */
	private int mSelectedIndexesCount = 0;

	/**
	 * Returns the container positions of selected rows in ascending order. They line up with
	 * product positions because product rows are added first in list order and the free-gift row,
	 * if any, is appended after them.
	 */
	private ArrayList<Integer> getSelectedIndexes() {

		ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
		LinearLayout productsList = (LinearLayout) findViewById(R.id.checkout_item_container);

		for (int i = 0; i < productsList.getChildCount(); i++) {
			if (productsList.getChildAt(i).isSelected()) {
				selectedIndexes.add(i);
			}
		}

		return selectedIndexes;
	}

	/**
	 * For example 3 selected rows give "3 " followed by the suffix string.
	 */
	private void setSubMenuTitle() {
		mActionBar.setSubMenuTitle(mSelectedIndexesCount
				+ " "
				+ getString(R.string.checkout_header_selected_sufix));
	}

	@Override
	protected void setActionBar(final ActionBar actionBar) {

		// action bar title
		actionBar.setTitle(getString(R.string.STRING_YOUR_ORDER));

		actionBar.setHomeLogo(R.drawable.ico_menu_inactive);

		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				// Closing through finish also stores the typed comment on the cart.
				finish();
			}

			@Override
			public int getDrawable() {

				return R.drawable.header_back;
			}

			@Override
			public String getContentDescription() {
				return getResources().getString(
						R.string.home_button_description);
			}
		});

		actionBar.setCartValue(ShoppingCartManager.getSingleton()
				.getShoppingCart().getTotalQuantityOfProducts(), true);

		// Tapping the cart icon on this screen has no effect; the action only shows the product
		// count passed below.
		actionBar.addShoppingCartAction(new ActionBar.ShoppingCartAction() {

			@Override
			public void performAction(View view) {
				// do nothing
			}

			@Override
			public String getContentDescription() {
				return getResources().getString(
						R.string.shopping_cart_button_description);
			}

		}, true, ShoppingCartManager.getSingleton().getShoppingCart()
				.getTotalQuantityOfProducts());

		Log.i("SHOPPING CART VALUE", " == "+ShoppingCartManager.getSingleton()
				.getShoppingCart().getTotalQuantityOfProducts());
		// Starts the sub-menu title at zero selected.
		actionBar.setSubMenuTitle("0"
				+ getString(R.string.checkout_header_selected_sufix));

		TextView selectAll = (TextView) findViewById(R.id.item_text_select_all);

		selectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("checkout", "Press to select all");

				selectAll();

			}
		});

		TextView removeTextButton = (TextView) findViewById(R.id.item_text_remove);

		// Removes the selected rows, refreshes the badge and ends selection. If products remain
		// the cart is recalculated; once the total quantity reaches zero the empty-cart screen
		// replaces this one.
		removeTextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showLoading();

				Log.d("checkout", "Press to remove");

				ShoppingCart shoppingCart = ShoppingCartManager.getSingleton()
						.getShoppingCart();

				// Indexes are read here, before leaveSelectionMode clears the selection; swapping
				// the two steps would pass an empty list.
				shoppingCart.removeFromCart(getSelectedIndexes());

				Log.d("checkout",
						"number of items in the shopping cart = "
								+ ShoppingCartManager.getSingleton()
										.getShoppingCart().getProductsList()
										.size());

				actionBar.setCartValue(ShoppingCartManager.getSingleton()
						.getShoppingCart().getTotalQuantityOfProducts(), true);

				leaveSelectionMode();

				if (shoppingCart.getTotalQuantityOfProducts() > 0) {
					updateCartData(shoppingCart);
				} else {

					Intent intent = new Intent(getApplicationContext(),
							ShoppingCartNoProductsActivity.class);

					startActivity(intent);
					finish();
				}

			}
		});
	}

	/**
	 * Stores the vendor as the visiting vendor before any check; goToVendor puts no vendor into
	 * its intent. An open vendor still depends on today's schedule, while a closed one gets the
	 * closed-restaurant dialog, shown only while not paused.
	 */
	private void onRestaurantClick(Vendor vendor) {

		ShoppingCartManager.getSingleton().setVisitingVendor(vendor);

		if (vendor.isOpen()) {
			checkIfFoodpandaIsOpenAndGoToVendor(vendor);

		} else {

			if (!paused) {
				Dialog connectionError = UIUtils.createDialogMessage(
						ShoppingCartActivity_SG.this, true, false, false,
						getString(R.string.STRING_RESTAURANT_CLOSED_POPUP_TITLE),
						getString(R.string.STRING_RESTAURANT_CLOSED_POPUP_MESSAGE),
						"", "");
				connectionError.show();			
			}
		}
	}

	private void checkIfFoodpandaIsOpenAndGoToVendor(final Vendor vendor) {

		// Requests today's schedule with an empty parameter map; an open schedule goes to the
		// vendor, while a closed schedule or a failed call shows a message with the app name
		// formatted into it, only while not paused.
		GetTodayScheduleApiCall.getSingleton().makeCall(new HashMap(),
				new onCompletedListerner<Object>() {

					@Override
					public void onSuccess(Object obj) {

						VentureSchedule schedule = (VentureSchedule) obj;

						if (schedule.isOpened()) {

							goToVendor(vendor);

						} else {

							String errormsg = getString(R.string.STRING_ERROR_FOODPANDA_CLOSED);
							errormsg = String.format(errormsg, getString(R.string.app_name));

							if (!paused) {
								UIUtils.createDialogMessage(ShoppingCartActivity_SG.this, false, false, false, "", errormsg, "", "")
								.show();						
							}
						}
					}

					@Override
					public void onFail(ApiError obj) {

						if (!paused) {
							String text = String.format(getString(R.string.error_connecting_to_the_app),
									getString(R.string.app_name));
							UIUtils.createDialogMessage(ShoppingCartActivity_SG.this, false, false, false, "", text, "", "")
							.show();						
						}
					}
				});
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing RestaurantActivity in the task forward
	 * instead of stacking a new one; from_shoppingCart tells that screen where it was opened from,
	 * and this screen then finishes.
	 */
	private void goToVendor(Vendor vendor) {
		Intent restaurantDetailActivity = new Intent(getApplicationContext(),
				RestaurantActivity.class);

		restaurantDetailActivity.putExtra("from_shoppingCart", true);
		restaurantDetailActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(restaurantDetailActivity);
		finish();
	}

	/**
	 * Recalculates the cart through RegisterOrderService and redraws from the result. If the
	 * location group type is neither POLYGONS nor BOTH the cart is sent alone; otherwise the
	 * area's latitude and longitude are sent as well. Success calls initialize; failure splits
	 * into error code 4 (service message dialog), an empty cart (empty-cart screen) and any other
	 * error (generic dialog that closes the screen when dismissed). A null cart does nothing.
	 */
	private void updateCartData(final ShoppingCart currentCart) {

		if (currentCart != null) {
			showLoading();
			// calculateCart reports whether it started a request; the check at the end of this
			// method depends on it.
			boolean serviceStarted =false;
			if (!ServiceManager.ConfigurationService().getConfiguration()
					.getLocationGroupType()
					.equals("POLYGONS")
					&& !ServiceManager.ConfigurationService()
							.getConfiguration().getLocationGroupType()
							.equals("BOTH")) {
				// Kept for building dialogs inside the callbacks.
				final ShoppingCartActivity_SG sg=this;
			 	serviceStarted = ServiceManager.RegisterOrderService()
						.calculateCart(currentCart,
								new onCompletedListerner<ShoppingCartData>() {

									@Override
									public void onSuccess(ShoppingCartData obj) {

										Log.d("checkout",
												"successfully updated the cart for non polygons");

										// The cart is read from the manager again instead of using
										// the argument, so initialize draws whatever the manager
										// holds when the response arrives.
										ShoppingCart currentCart = ShoppingCartManager
												.getSingleton()
												.getShoppingCart();

										ShoppingCartManager.getSingleton()
												.updateUATags();
										
										initialize(currentCart);
										Log.i("SHOPPING CART PRODUCT", " FIRST HALF CHOICES "+currentCart.getProductsList().get(0).getFirstHalfChoices().size()+ 
												" FIRST HALF TOPPINGS "+currentCart.getProductsList().get(0).getFirstHalfToppings().size() );
										Log.i("SHOPPING CART PRODUCT", " SECOND HALF CHOICES "+currentCart.getProductsList().get(0).getSecondHalfChoices().size()+ 
												" SECOND HALF TOPPINGS "+currentCart.getProductsList().get(0).getSecondHalfToppings().size() );
										hideLoading();
									}

									@Override
									public void onFail(ApiError obj) {

										Log.d("checkout",
												"failed to  update the cart for non polygons");
										// Error code 4 shows the service's complete message with
										// an OK button; on this path the screen stays open.
										if(ServiceManager.RegisterOrderService().getError().getCode()== 4 )
										{
										
											if(sg != null && !paused){

												
												Dialog connectionError = UIUtils
														.createDialogMessage(
																sg,
																false,
																true,
																false,
																"",
																ServiceManager.RegisterOrderService().getError().getCompleteMessage(),
																getResources()
																		.getString(
																				R.string.STRING_OK),
																"");
												connectionError.show();		
												
											}
											
											
											hideLoading();
										}
										else
										{
												
											// With no products left the empty-cart screen replaces
											// this one; otherwise a generic error dialog closes
											// the screen once dismissed.
											if (shoppingCart.getTotalQuantityOfProducts() == 0) {	

												Log.d("shopping_cart",
														"shoppingCartData has no products");

												Intent intent = new Intent(
														getApplicationContext(),
														ShoppingCartNoProductsActivity.class);

												startActivity(intent);
												finish();
											} else {

												Log.d("shopping_cart",
														"shoppingCartData is null");
												
												if(sg != null && !paused){
												
													Dialog connectionError = UIUtils
														.createDialogMessage(
																sg,
																false,
																true,
																false,
																"",
																getResources()
																		.getString(
																				R.string.STRING_ERROR_OCCURRED),
																getResources()
																		.getString(
																				R.string.STRING_OK),
																"");
													connectionError.show();		
													// The listener is attached after show, so dismissing
													// the dialog by any means closes the screen.
													connectionError.setOnDismissListener(new OnDismissListener() {
														
														@Override
														public void onDismiss(
																DialogInterface dialog) {

															finish();
															hideLoading();
														}
													});
												
												}
											}

										}
										// Runs on every failure path, including ones that already
										// hid the loader.
										hideLoading();

									}
								});
			} else {

				// Coordinates come from the cart's area, which onCreate may have overridden from
				// extras.
				double latitude = currentCart.getArea().getLatitude();
				double longitude = currentCart.getArea().getLongitude();

				Log.w("checkout", "sc>latitude = "
						+ currentCart.getArea().getLatitude() + ", longitude = "
						+ currentCart.getArea().getLongitude());
				final ShoppingCartActivity_SG sg=this;
				serviceStarted = ServiceManager.RegisterOrderService().calculateCart(
						currentCart, latitude, longitude,
						new onCompletedListerner<ShoppingCartData>() {

							@Override
							public void onSuccess(ShoppingCartData obj) {

								Log.d("checkout",
										"successfully updated the cart for polygons");

								ShoppingCart currentCart = ShoppingCartManager
										.getSingleton().getShoppingCart();
								
								ShoppingCartManager.getSingleton()
								.updateUATags();
								Log.i("RegisterOrderService ", " = "+obj.getProducts().size());
								initialize(currentCart);
		
								Log.i("SHOPPING CART PRODUCT", " "+currentCart.getProductsList().get(0).getHalfActive());
								Log.i("SHOPPING CART PRODUCT", " FIRST HALF CHOICES "+currentCart.getProductsList().get(0).getFirstHalfChoices().size()+ 
										" FIRST HALF TOPPINGS "+currentCart.getProductsList().get(0).getFirstHalfToppings().size() );
								Log.i("SHOPPING CART PRODUCT", " SECOND HALF CHOICES "+currentCart.getProductsList().get(0).getSecondHalfChoices().size()+ 
										" SECOND HALF TOPPINGS "+currentCart.getProductsList().get(0).getSecondHalfToppings().size() );
						
								hideLoading();
							}

							@Override
							public void onFail(ApiError obj) {

								Log.e("checkout",
										"failed updated the cart for polygons");
								// The code is read from the service's stored error rather than
								// from the callback's argument.
								int errorCode=ServiceManager.RegisterOrderService().getError().getCode();
								Log.e("error_code", " error code is "+errorCode);
								if(errorCode== 4 )
								{
								
									if(sg != null && !paused){

										
										final Dialog connectionError = UIUtils
												.createDialogMessage(
														sg,
														false,
														true,
														false,
														"",
														ServiceManager.RegisterOrderService().getError().getCompleteMessage(),
														getResources()
																.getString(
																		R.string.STRING_OK),
														"");
										connectionError.show();	
										
										// The OK button is rewired so one tap both dismisses the
										// dialog and closes the screen.
										final Button okButton = (Button) connectionError
												.findViewById(R.id.ok_button);
										okButton.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												connectionError.dismiss();
												finish();
												
											}
										});
									
									
										
									}
									hideLoading();
									
								}
								else
								{
								
									// This branch checks the passed cart, and as above either
									// opens the empty-cart screen or shows a generic dialog that
									// closes the screen on dismiss.
									if (currentCart.getTotalQuantityOfProducts() == 0) {
		
										Log.d("shopping_cart",
												"shoppingCartData has no products");
		
										Intent intent = new Intent(
												getApplicationContext(),
												ShoppingCartNoProductsActivity.class);
		
										startActivity(intent);
										finish();
									} else {
		
										Log.d("shopping_cart",
												"shoppingCartData is null");
									
										if(sg != null && !paused){
											Dialog connectionError = UIUtils
												.createDialogMessage(
														sg,
														false,
														true,
														false,
														"",
														getResources()
																.getString(
																		R.string.STRING_ERROR_OCCURRED),
														getResources()
																.getString(
																		R.string.STRING_OK),
														"");
												connectionError.show();	
												
												connectionError.setOnDismissListener(new OnDismissListener() {
													
													@Override
													public void onDismiss(
															DialogInterface dialog) {
	
														finish();
													}
												});
											}
									}
	
								}
								
							}
						});

			}
			
			// When no request started, the loader shown at the top is hidden here so it does not
			// stay on screen.
			if (! serviceStarted) {
				hideLoading();
			}
		}

	}

	/**
	 * Fills the price rows from the cart's calculated data. The difference to the minimum is the
	 * minimum delivery value minus the subtotal: a minimum of 20 and a subtotal of 15 show 5 under
	 * a label ending in 20; a subtotal of 20 or more hides both views, and a null subtotal leaves
	 * them untouched.
	 */
	private void setPriceData(final ShoppingCart shoppingCart) {
		final ShoppingCartData data = shoppingCart.getShoppingCartData();

		final double minDeliveryFee = data.getMinimumDeliveryValue();

		final TextView subTotalTextView = (TextView) findViewById(R.id.checkout_subtotal_text);

		final TextView diffLabel = (TextView) findViewById(R.id.checkout_diff_label);

		final TextView diffTextView = (TextView) findViewById(R.id.checkout_diff_text);

		final TextView serviceFeeLabel = (TextView) findViewById(R.id.checkout_service_fee_label);
		final TextView serviceFeeTextView = (TextView) findViewById(R.id.checkout_service_fee_text);
		
		final TextView serviceTaxLabel = (TextView) findViewById(R.id.checkout_service_tax_label);
		final TextView serviceTaxTextView = (TextView) findViewById(R.id.checkout_service_tax_text);

		final View deliveryLabel = findViewById(R.id.checkout_STRING_DELIVERY_FEE_ABBREVIATION);

		final TextView deliveryTextView = (TextView) findViewById(R.id.checkout_delivery_fee_text);

		final TextView includingTextView = (TextView) findViewById(R.id.checkout_including_text);

		final TextView totalTextView = (TextView) findViewById(R.id.checkout_total_bottom_text);
		
		final TextView totalPriceContainerView = (TextView) findViewById(R.id.checkout_total_container_text);
		final TextView totalPriceContainerTextView = (TextView) findViewById(R.id.checkout_total_container_price);
		
		String subtotal = Utils.formatCurrency(data.getSubTotal());
		

		
		Double diff=null;

		if (data.getSubTotal()!=null)
			diff = minDeliveryFee - data.getSubTotal();

		String total = Utils.formatCurrency(data.getTotalValue());
		String including = Utils.formatCurrency(data.getVatTotal());
		
		if(diff!=null){
			if (diff <= 0) {

				diffLabel.setVisibility(View.GONE);
				diffTextView.setVisibility(View.GONE);

			} else {

				diffLabel.setVisibility(View.VISIBLE);
				diffTextView.setVisibility(View.VISIBLE);

				diffLabel.setText(getString(R.string.STRING_DIFFERENCE_TO_MIN_ORDER_VALUE_LABEL)
						+ " " + Utils.formatCurrency(minDeliveryFee));

				String diffString = Utils.formatCurrency(diff);

				diffTextView.setText(diffString);
			}
		}

		// Service fee rows are hidden only for a non-null total of zero or less, so a null total
		// still shows them; the label appends the fee rate in parentheses with a percent sign.
		if (data.getServiceFeeTotal()!=null && data.getServiceFeeTotal() <= 0) {
			

			serviceFeeLabel.setVisibility(View.GONE);
			serviceFeeTextView.setVisibility(View.GONE);

		} else {
			serviceFeeLabel.setVisibility(View.VISIBLE);
			serviceFeeTextView.setVisibility(View.VISIBLE);

			String serviceLabel = getString(R.string.STRING_SERVICE_FEE_LABEL)
					+ " (" + data.getServiceFee() + "%)";

			serviceFeeLabel.setText(serviceLabel);

			String serviceFee = Utils.formatCurrency(data
					.getServiceFeeTotal());
			serviceFeeTextView.setText(serviceFee);
		}
		
		// Service tax rows follow the vendor's flag, with the tax rate in the label the same way
		// as the service fee.
		if(!shoppingCart.getVendor().isShowServiceTax()){
			serviceTaxLabel.setVisibility(View.GONE);
			serviceTaxTextView.setVisibility(View.GONE);
		} else {
			serviceTaxLabel.setVisibility(View.VISIBLE);
			serviceTaxTextView.setVisibility(View.VISIBLE);
			
			String serviceTaxLabelText = getString(R.string.service_tax)
					+ " (" + data.getServiceTax() + "%)";

			serviceTaxLabel.setText(serviceTaxLabelText);

			String serviceTax = Utils.formatCurrency(data
					.getServiceTaxTotal());
			serviceTaxTextView.setText(serviceTax);
		}

		// A fee of exactly zero reads as free; any other value, null included, goes through
		// formatCurrency. Both branches show the label.
		if (data.getDeliveryFee()!=null && data.getDeliveryFee() == 0) {

			deliveryLabel.setVisibility(View.VISIBLE);

			deliveryTextView.setVisibility(View.VISIBLE);

			deliveryTextView
					.setText(getString(R.string.STRING_DELIVERY_FEE_FREE));

		} else {

			deliveryLabel.setVisibility(View.VISIBLE);
			deliveryTextView.setVisibility(View.VISIBLE);

			String deliveryFee = Utils.formatCurrency(data.getDeliveryFee());
			deliveryTextView.setText(deliveryFee);

		}

		ShoppingCartDiscount discount = data.getDiscount();
		
		// The discount row appears only for a discount of type amount whose condition type is
		// neither product nor productvariation; every other case hides both discount views.
		if (data.isHasDiscount()
				&& discount.getType().equals("amount")
				&& !discount.getConditionType().equals("product")
				&& !discount.getConditionType().equals("productvariation")) {
			
			Log.d("checkout", "This product has discount");

			TextView discountLabel = (TextView) findViewById(R.id.checkout_discount_label);
			TextView discountText = (TextView) findViewById(R.id.checkout_discount_text);

			discountLabel.setVisibility(View.VISIBLE);
			discountText.setVisibility(View.VISIBLE);

			discountLabel.setText(getResources().getString(
					R.string.STRING_DISCOUNT_APPLIED_LABEL));

			String discountString;
			if (discount.getType().equals("amount")){
				discountString = Utils.formatCurrency(discount.getAmount());
				
			} else if (discount.getType().equals("percentage")){
				double discountValue = ((data.getSubTotal() * discount.getAmount()) / 100);
				
				discountString = "-" + Utils.formatCurrency(discountValue);
				
			} else {
				discountString = "-" + Utils.formatCurrency(discount.getAmount());
				
			}

			discountText.setText(discountString);
			
			Log.d("checkout", "discount name = " + discount.getTitle());
			Log.d("checkout", "discount amount = " + discount.getAmount());

		} else {
			Log.d("checkout", "This product doesn't have discount");
			
			findViewById(R.id.checkout_discount_label).setVisibility(
					View.GONE);
			findViewById(R.id.checkout_discount_text).setVisibility(
					View.GONE);

		}

		subTotalTextView.setText(subtotal);

		totalTextView.setText(total);
		
		final TextView gstTextView = (TextView) findViewById(R.id.checkout_including_label);
		
		
		// The VAT line needs the cart's VAT flag and a positive VAT total; its label adds the VAT
		// rate in parentheses.
		if(ShoppingCartManager.getSingleton().getShoppingCart().isVatVisible() && data.getVatTotal() > 0 ) {
			gstTextView.setVisibility(View.VISIBLE);
			includingTextView.setVisibility(View.VISIBLE);
			
			
			gstTextView.setText(getString(R.string.STRING_INCLUDE_VAT_TYPE_LABEL)	+ " (" + shoppingCart.getShoppingCartData().getVat() + "%)");
			includingTextView.setText(including);
		}
		else
		{
			gstTextView.setVisibility(View.GONE);
			includingTextView.setVisibility(View.GONE);
		}
		
		Log.i("Container price", " "+ShoppingCartManager.getSingleton().getShoppingCart().getShoppingCartData().getTotalContainerPrice());
		// The container rows are made visible only for a positive container price total.
		if(ShoppingCartManager.getSingleton().getShoppingCart().getShoppingCartData().getTotalContainerPrice() > 0)
		{
			totalPriceContainerView.setVisibility(View.VISIBLE);
			totalPriceContainerTextView.setVisibility(View.VISIBLE);
			totalPriceContainerTextView.setText(""+Utils.formatCurrency(ShoppingCartManager.getSingleton().getShoppingCart().getShoppingCartData().getTotalContainerPrice()));
			
		}
	}

	/**
	 * Blocks ordering only when the subtotal is below the minimum and the configuration says
	 * deny_bellow_minimum. For example a minimum of 20 and a subtotal of 15 give 5, so a dialog is
	 * shown (while not paused) and false returned; a null subtotal always passes.
	 */
	private boolean validateMinimumOrder(ShoppingCartData data) {

		Double diff = data.getSubTotal() == null ? null
				: data.getMinimumDeliveryValue() - data.getSubTotal();

		if (diff != null && diff > 0
				&& ServiceManager
						.ConfigurationService()
						.getConfiguration()
						.getMinimumOrderValue()
						.equals("deny_bellow_minimum")) {

			if (!paused) {
				Dialog connectionError = UIUtils
						.createDialogMessage(
								ShoppingCartActivity_SG.this,
								false,
								true,
								false,
								"",
								getResources()
										.getString(
												R.string.STRING_INSERT_MORE_ITEMS_TO_REACH_MINIMUM_ORDER_VALUE),
								getResources().getString(R.string.STRING_OK),
								"");
				connectionError.show();		
			}
			return false;
		}

		return true;
	}

	// CUSTOM SUBMENU OPERATIONS

	private void showSubMenu() {

		// While selecting, the cancel container is shown and the order-now container is hidden but
		// keeps its space; hideSubMenu reverses both.
		mActionBar.showSubMenu();

		View continueOrder = findViewById(R.id.shopping_cart_cancel_container);
		View cancelOrder = findViewById(R.id.shopping_cart_STRING_ORDER_NOW_container);

		continueOrder.setVisibility(View.VISIBLE);
		cancelOrder.setVisibility(View.INVISIBLE);

	}

	private void hideSubMenu() {

		mActionBar.hideSubMenu();

		View continueOrder = findViewById(R.id.shopping_cart_cancel_container);
		View cancelOrder = findViewById(R.id.shopping_cart_STRING_ORDER_NOW_container);

		continueOrder.setVisibility(View.INVISIBLE);
		cancelOrder.setVisibility(View.VISIBLE);
	}

	// UPDATE CART OPERATIONS

	private void updateProductQuantity(int position, int quantity) {
		
		// Sets the quantity on the cart product at position, calls invalidateShoppingcart and
		// recalculates. onValueSelected passes mCurrentPosition here, so the field must still hold
		// the row index when the value arrives.
		ShoppingCart shoppingCart = ShoppingCartManager.getSingleton()
				.getShoppingCart();

		shoppingCart.getProductsList().get(position).setQuantity(quantity);
		shoppingCart.invalidateShoppingcart();
		updateCartData(shoppingCart);
	}

	// CART PRODUCT LIST

	private void updateProductList(ShoppingCart shoppingCart) {

		// Rebuilds the rows from the calculated data's product list: old rows are removed, one row
		// per product is added, and a free-gift row is appended after them when the discount type
		// is text_freegift.
		ArrayList<ShoppingCartProduct> products = shoppingCart
				.getShoppingCartData().getProducts();

		LinearLayout productsList = (LinearLayout) findViewById(R.id.checkout_item_container);

		productsList.removeAllViews();

		if (products != null) {

			for (int i = 0; i < products.size(); i++) {

				final View view = generateProductView(i, products.size(),
						products.get(i));

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Each tap flips the row's selection, its highlight and the count.
						view.setSelected(!view.isSelected());
						view.setBackgroundColor(view.isSelected() ? getResources().getColor(R.color.selected_item) : Color.TRANSPARENT);

						if (view.isSelected()) {
							mSelectedIndexesCount++;
						} else {
							mSelectedIndexesCount--;
						}

						// Selecting two rows and then deselecting one leaves the count at 1, so
						// selection mode stays; deselecting the last brings it to 0 and ends it.
						if (mSelectedIndexesCount > 0) {
							enterSelectionMode();
						} else {
							leaveSelectionMode();
						}

						setSubMenuTitle();
					}
				});

				productsList.addView(view);
			}
		}

		ShoppingCartDiscount discount = shoppingCart.getShoppingCartData()
				.getDiscount();

		if (shoppingCart.getShoppingCartData().isHasDiscount()
				&& discount.getType().equals("text_freegift")) {

			productsList.addView(generateFreeGiftView(discount));
		}

	}

	// OVERRIDE METHODS
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		// In selection mode the back key only ends selection and is consumed; otherwise the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && selectionMode) {
			leaveSelectionMode();
			done = true;
		} else {
			done = super.onKeyDown(keyCode, event);
		}

		return done;
	}

	/**
	 * Row index the open picker edits; -1 means no picker is open, which lets only one picker open
	 * at a time.
	 */
	private int mCurrentPosition = -1;

	/**
	 * Inflates one cart row with its title, price, quantity, option labels, separator and
	 * struck-through old price, and wires the quantity spinner to open the picker for this
	 * position.
	 */
	private View generateProductView(final int position, int totalViews,
			final ShoppingCartProduct product) {

		View view = inflater.inflate(R.layout.adapter_shopping_cart_item, null);
		TextView titleTextView = (TextView) view
				.findViewById(R.id.shopping_cart_item_title);
		TextView priceTextView = (TextView) view
				.findViewById(R.id.shopping_cart_item_price);
		TextView spinnerView = (TextView) view
				.findViewById(R.id.shopping_cart_item_spinner);

		LinearLayout titleView = (LinearLayout) view
				.findViewById(R.id.shopping_cart_item_title_container);

		String toppingContent = "";
		String choiceContent = "";
		
		
		String leftSideContent = "";
		String rightSideContent = "";
		
		
 
		boolean showLeftContent = false;
		boolean showRightContent = false;
		
		boolean showLeftToppingContent = false;
		boolean showLeftChoiceContent =false;

		boolean showRightToppingContent = false;
		boolean showRightChoiceContent = false;

		 

		int quantity = product.getQuantity();

		String productTitle = product.getProductName();
		String variationTitle = product.getProductVariationName();
		String price = Utils.formatCurrency(product.getProductVariationPrice());

		String title;
		// For product "Pizza" and variation "Large" the title is "Pizza (Large)"; an empty part
		// leaves only the other.
		if (variationTitle.equals("")) {
			title = productTitle;
		} else if (productTitle.equals("")) {
			title = variationTitle;
		} else {
			title = productTitle + " (" + variationTitle + ")";
		}
		// Half-and-half products get separate left and right labels; within each half toppings
		// come first, then choices, all joined by ", ". For example left toppings Ham and Olives
		// with choice Thin give "Ham, Olives, Thin".
		if(product.getHalfActive())
		{
			
			if (product.getFirstHalfToppings()!=null )
			{
				Log.i("LEFT SIDE", "HERE ");
				ArrayList<SimpleProduct> firsthalfToppings = product.getFirstHalfToppings();
				
				if ( firsthalfToppings.size() > 0) {

					showLeftToppingContent = true;
				
				} else {

					showLeftToppingContent = false;
					
				}
				if(showLeftToppingContent)
				{
					
					int size = firsthalfToppings.size();

					StringBuilder stringBuilder = new StringBuilder();

					// Items after the first are preceded by ", ", so no separator leads or trails.
					for (int i = 0; i < size; i++) {

						if (i == 0) {
							
							stringBuilder.append(firsthalfToppings.get(i)
									.getTitle());
						} else {
						
							stringBuilder.append(", ");
							stringBuilder.append(firsthalfToppings.get(i)
									.getTitle());
						}
					}

					leftSideContent = stringBuilder.toString();
					Log.i("LEFT SIDE CONTENT", " = "+leftSideContent);
				}

			}
			
			if (product.getFirstHalfChoices()!=null )
			{
				
				ArrayList<SimpleProduct> firsthalfChoices = product.getFirstHalfChoices();
				
				if ( firsthalfChoices.size() > 0) {

					showLeftChoiceContent = true;
				
				} else {

					showLeftChoiceContent = false;
					
				}
				Log.i("firsthalfChoices", "SIZE "+firsthalfChoices.size() );
				if(showLeftChoiceContent)
				{
				
					int size = firsthalfChoices.size();
	
					StringBuilder stringBuilder = new StringBuilder();
	
					for (int i = 0; i < size; i++) {
						
						if (i == 0) {
							
							stringBuilder.append(firsthalfChoices.get(i)
									.getTitle());
						} else {
						
							stringBuilder.append(", ");
							stringBuilder.append(firsthalfChoices.get(i)
									.getTitle());
						}
					
					}
	
					// The ", " separator is added only when toppings already produced text.
					if (leftSideContent.equals("")) {
						leftSideContent = leftSideContent
								+ stringBuilder.toString();
					} else {
						
						leftSideContent = leftSideContent
								+ ", " + stringBuilder.toString();
					}

				}
			}
		
			
			
			if (product.getSecondHalfToppings()!=null )
			{
				Log.i("RIGHT SIDE", "HERE ");
				ArrayList<SimpleProduct> secondHalfToppings = product.getSecondHalfToppings();
				
				if ( secondHalfToppings.size() > 0) {

					showRightToppingContent = true;
				
				} else {

					showRightToppingContent = false;
					
				}
				Log.i("RIGHT SIDE", "SIZE "+secondHalfToppings.size() );
				if(showRightToppingContent)
				{
					
					int size = secondHalfToppings.size();

					StringBuilder stringBuilder = new StringBuilder();

					for (int i = 0; i < size; i++) {

						if (i == 0) {
							
							stringBuilder.append(secondHalfToppings.get(i)
									.getTitle());
						} else {
						
							stringBuilder.append(", ");
							stringBuilder.append(secondHalfToppings.get(i)
									.getTitle());
						}
					}

					rightSideContent = stringBuilder.toString();
					Log.i("RIGHT SIDE CONTENT", " = "+rightSideContent);
				}

			}
			
			
			if (product.getSecondHalfChoices()!=null )
			{
				
				ArrayList<SimpleProduct> secondHalfChoices = product.getSecondHalfChoices();
				
				if (secondHalfChoices.size() > 0) {

					showRightChoiceContent = true;
				
				} else {

					showRightChoiceContent = false;
					
				}
				if(showRightChoiceContent)
				{
				
					int size = secondHalfChoices.size();
	
					StringBuilder stringBuilder = new StringBuilder();
	
					for (int i = 0; i < size; i++) {
						
						if (i == 0) {
							
							stringBuilder.append(secondHalfChoices.get(i)
									.getTitle());
						} else {
						
							stringBuilder.append(", ");
							stringBuilder.append(secondHalfChoices.get(i)
									.getTitle());
						}
					
					}
	
					// Same joining rule as the left half: a separator only when toppings already
					// produced text.
					if (rightSideContent.equals("")) {
						rightSideContent = rightSideContent
								+ stringBuilder.toString();
					} else {
						
						rightSideContent = rightSideContent
								+ ", " + stringBuilder.toString();
					}

					
				}
			}
			
			// The bold span covers only the half's prefix string, leaving the listed items in
			// normal weight.
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
	
			Log.i("SHOW CONTENT", " NOW "+showLeftContent+" "+showRightContent);
			if(showLeftToppingContent || showLeftChoiceContent)
			{
				TextView optionLabel = (TextView) inflater.inflate(
						R.layout.adaptere_checkout_option_label, null);
	
				optionLabel.setText(getResources().getString(
						R.string.STRING_LEFT_HALF)
						+ " : " + leftSideContent);
	
				
				Spannable text = (Spannable) optionLabel.getText(); 
		
		        text.setSpan(boldSpan, 0, getResources().getString(
								R.string.STRING_LEFT_HALF).length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				
		        titleView.addView(optionLabel);
				titleView.setVisibility(View.VISIBLE);
			}
			if(showRightToppingContent || showRightChoiceContent) 
			{
				TextView leftChoicesLabel = (TextView) inflater.inflate(
					R.layout.adaptere_checkout_option_label, null);

			leftChoicesLabel.setText(getResources().getString(
					R.string.STRING_RIGHT_HALF)
					+ " : " + rightSideContent);

			Spannable textLeftChoices = (Spannable) leftChoicesLabel.getText(); 
        
			textLeftChoices.setSpan(boldSpan, 0, getResources().getString(
					R.string.STRING_RIGHT_HALF).length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			
			titleView.addView(leftChoicesLabel);
			titleView.setVisibility(View.VISIBLE);
			}
	
		}
		else
		{
			// Non-half products combine toppings and choices into one label under the
			// choices-and-toppings prefix.
			if (product.getToppings()!=null )
			{
				
				ArrayList<SimpleProduct> toppings = product.getToppings();
				
				if (toppings.size() > 0) {

					showLeftToppingContent = true;
				
				} else {

					showLeftToppingContent = false;
					
				}
				if(showLeftToppingContent)
				{
					
					int size = toppings.size();

					StringBuilder stringBuilder = new StringBuilder();

					for (int i = 0; i < size; i++) {

						if (i == 0) {
							
							stringBuilder.append(toppings.get(i)
									.getTitle());
						} else {
						
							stringBuilder.append(", ");
							stringBuilder.append(toppings.get(i)
									.getTitle());
						}
					}

					toppingContent = stringBuilder.toString();
				}

			}
			if (product.getChoices()!=null )
			{
				
				ArrayList<SimpleProduct> choices = product.getChoices();
				
				if (choices.size() > 0) {

					showLeftChoiceContent = true;
				
				} else {

					showLeftChoiceContent = false;
					
				}
				if(showLeftChoiceContent)
				{
					
					int size = choices.size();

					StringBuilder stringBuilder = new StringBuilder();

					for (int i = 0; i < size; i++) {

						if (i == 0) {
							
							stringBuilder.append(choices.get(i)
									.getTitle());
						} else {
						
							stringBuilder.append(", ");
							stringBuilder.append(choices.get(i)
									.getTitle());
						}
					}

					choiceContent = stringBuilder.toString();
				}

			}
			
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			TextView optionLabel = (TextView) inflater.inflate(
					R.layout.adaptere_checkout_option_label, null);
	
			// Picks the text from whichever parts are non-empty; with both non-empty the result is
			// toppings, then ", ", then choices.
			if (choiceContent.equals("")) {
				optionLabel.setText(getResources().getString(
						R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
						+ ": " + toppingContent);
			} else if (toppingContent.equals("")) {
				optionLabel.setText(getResources().getString(
						R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
						+ ": " + choiceContent);
			} else {
				optionLabel.setText(getResources().getString(
						R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
						+ ": " + toppingContent + ", " + choiceContent);
			}
			Spannable text = (Spannable) optionLabel.getText(); 
	        
			text.setSpan(boldSpan, 0, getResources().getString(
							R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX).length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			
			// The label is added only when there is at least one topping or choice.
			if(!toppingContent.equals("") || !choiceContent.equals("")) {
		
			titleView.addView(optionLabel);
			titleView.setVisibility(View.VISIBLE);
		}}

		titleTextView.setText(title);
		priceTextView.setText(price);
		

		// The last row hides its separator but keeps its space; the free-gift row is not counted
		// in totalViews.
		if (position == totalViews - 1) {

			view.findViewById(R.id.shopping_cart_item_separator)
					.setVisibility(View.INVISIBLE);

		} else {

			view.findViewById(R.id.shopping_cart_item_separator)
					.setVisibility(View.VISIBLE);
		}

		// When the price before discount differs from the variation price, it is shown struck
		// through next to the current price.
		if (product.getPriceBeforeDiscount() != product
				.getProductVariationPrice()) {

			TextView oldPriceTextView = (TextView) view
					.findViewById(R.id.shopping_cart_item_price_old);

			oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			final String priceBeforeDiscount = Utils.formatCurrency(product.getPriceBeforeDiscount());
			oldPriceTextView.setText(priceBeforeDiscount);

			oldPriceTextView.setVisibility(View.VISIBLE);
		}

		spinnerView.setText(quantity + "");

		View spinnerContainer = view
				.findViewById(R.id.shoppingCartSpinnerContainer);

		spinnerContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A row index of -1 means no picker is open; the position is recorded so
				// onValueSelected knows which product to update, and onDismiss clears it.
				if (mCurrentPosition < 0) { // no picker is showing in another
											// list item

					FPNumberPickerFragment fr = FPNumberPickerFragment
							.getInstance(
									false,
									product.getQuantity(),
									getString(R.string.STRING_QUANTITY));
					fr.setListener(ShoppingCartActivity_SG.this);
					fr.show(getSupportFragmentManager(),
							"FPNumberPicker");

					mCurrentPosition = position;

				} // other way it does not show any new number picker
			}
		});

		return view;

	}

	/**
	 * Builds the row for a free-gift discount, showing only the discount title; it has no click
	 * handling and no quantity spinner.
	 */
	private View generateFreeGiftView(ShoppingCartDiscount discount) {
		View view = inflater.inflate(R.layout.component_free_gift, null);

		TextView giftTitle = (TextView) view
				.findViewById(R.id.free_gift_item_title);

		String title = discount.getDiscountTitle();
		giftTitle.setText(title);

		return view;
	}

	@Override
	protected String getActivityName() {

		return getString(R.string.shopping_cart_screen);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.addMoreProductsButton:
			// From orders, the add-more button goes back to the cart's vendor through the open and
			// schedule checks; otherwise it only closes this screen.
			if(fromOrders)
			{
				onRestaurantClick(shoppingCart.getVendor());
				
			}
			else
			finish();
			break;
		}

	}

	@Override
	public void onValueSelected(int value) {
		// Uses the row index stored when the picker opened, so this must run before onDismiss
		// resets it to -1.
		updateProductQuantity(mCurrentPosition, value);

	}

	@Override
	public void onDismiss() {
		// Resetting to -1 allows another row's spinner to open a picker.
		mCurrentPosition = -1;

	}
}
