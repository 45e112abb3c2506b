/*
 * Shows a read-only summary of the current shopping cart: a vendor header, one row per product
 * with its options, an optional free-gift row, the price breakdown and the customer's comment.
 * onCreate takes the shared cart from the ShoppingCartManager singleton and overwrites its area id
 * and coordinates from the launching intent or the persisted sub-area. onResume then asks
 * RegisterOrderService to recalculate the cart, passing coordinates when the configured location
 * group type is POLYGONS or BOTH. On success the callback rebuilds the screen through initialize,
 * which runs setHeader, updateProductList and setPriceData in that order. On failure it shows an
 * error dialog, or opens the no-products screen when the error code is not 4 and the cart holds no
 * products. The fields set in onCreate are read by every later step, so onCreate must run before
 * any recalculation.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;

import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartData;
import pt.rocket.framework.objects.ShoppingCartDiscount;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.SimpleProduct;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

public class ClosedShoppingCartActivity_SG extends MasterActivity {

	/**
	 * Shared cart taken from the ShoppingCartManager singleton in onCreate. Its area is
	 * overwritten there before onResume sends it for recalculation, and onResume does nothing
	 * while it is null.
	 */
	private ShoppingCart shoppingCart;
	/**
	 * Used by generateProductView and generateFreeGiftView to inflate rows with no parent root, so
	 * each row must be added to its container explicitly.
	 */
	private LayoutInflater inflater;
	/**
	 * Customer comment from the BUNDLE_CUSTOMER_COMMENT extra. It stays null when the extra is
	 * absent, and in that case initialize hides the comments container.
	 */
	private String userComments;

	/**
	 * Resolves the area id, latitude and longitude: the persisted selected sub-area gives the
	 * defaults and intent extras override them. For example, with an area id extra of 12 and no
	 * coordinate extras, the cart's area gets id 12 and the sub-area's coordinates.
	 * PersistentData.getSelectedSubArea() must be non-null here, because it is read before the
	 * extras are checked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.activity_closed_shopping_cart);

		// The loading indicator stays up until initialize or one of the failure branches in
		// updateCartData hides it.
		showLoading();

		int areaId = PersistentData.getSelectedSubArea().getId();
		Bundle extras = getIntent().getExtras();

		double lat = PersistentData.getSelectedSubArea().getLatitude();
		double longit = PersistentData.getSelectedSubArea().getLongitude();

		if (extras != null) {
			if (extras.containsKey(Constants.BUNDLE_AREA_ID)) {
				Log.d("shopping_cart",
						"the area id is "
								+ extras.getInt(Constants.BUNDLE_AREA_ID));
				areaId = extras.getInt(Constants.BUNDLE_AREA_ID);
			}

			// Coordinates are replaced only when both keys are present, so a lone latitude or
			// longitude extra never mixes with the other default value. The default argument to
			// getDouble keeps the sub-area value if a key holds no double.
			if (extras.containsKey(Constants.BUNDLE_LAT_TAG)
					&& extras.containsKey(Constants.BUNDLE_LONG_TAG)) {

				lat = extras.getDouble(Constants.BUNDLE_LAT_TAG, lat);
				longit = extras.getDouble(Constants.BUNDLE_LONG_TAG, longit);
			}

			// The comment is shown here right away; initialize later writes it again or hides the
			// whole container when it is empty.
			if (extras.containsKey(Constants.BUNDLE_CUSTOMER_COMMENT)) {
				userComments = extras
						.getString(Constants.BUNDLE_CUSTOMER_COMMENT);

				TextView commentTextView = (TextView) findViewById(R.id.checkout_comments_text);
				commentTextView.setText(userComments);
			}

		}


		ShoppingCartManager.getSingleton().getShoppingCart();
		// This is the same object the calculateCart success callbacks read back from the
		// singleton, so the area changes below reach both the request and the rebuilt screen.
		this.shoppingCart = ShoppingCartManager.getSingleton()
				.getShoppingCart();

		// Mutates the shared cart's area in place, so anything else reading the singleton also
		// sees this id and these coordinates. The polygon branch of updateCartData reads its
		// latitude and longitude from this area.
		Area area = shoppingCart.getArea();
		area.setId(areaId);
		area.setLatitude(lat);
		area.setLongitude(longit);

	}

	/**
	 * Recalculates on every resume, so coming back to the screen requests fresh totals and
	 * rebuilds all views. That is why updateProductList clears its container first.
	 */
	protected void onResume() {
		super.onResume();

		if (this.shoppingCart != null) {
			updateCartData(shoppingCart);
		}

	}

	/**
	 * Saves the selected postcode under "lastPostcode" so that onRestoreInstanceState can put it
	 * back after the country setup is rerun.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("lastPostcode",
				PersistentData.getSelectedPostcode());
	}

	/**
	 * When the activity is recreated from saved state, this reloads the country list if it is
	 * missing or empty and reruns the country initialization. On success it restores the saved
	 * postcode and finishes this screen instead of showing it again. The two service calls are
	 * started one after the other without waiting, so nothing guarantees which one completes
	 * first.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			final String lastPostcode = savedInstanceState
					.getString("lastPostcode");

			if (PersistentData.getCountryList() == null
					|| PersistentData.getCountryList().size() == 0) {
				ServiceManager.getAllCountries(this,
						new onCompletedListerner<ArrayList<Country>>() {

							@Override
							public void onSuccess(ArrayList<Country> obj) {
								// Sorts by Country's natural ordering before storing, so
								// PersistentData always receives the list already sorted.
								Collections.sort(obj);
								PersistentData.setCountryList(obj);
							}

							@Override
							public void onFail(ApiError obj) {

							}
						});
			}

			ServiceManager.InitializeByCountry(ClosedShoppingCartActivity_SG.this, 
					PersistentData.getSelectedCountry(),
					new onCompletedListerner<String>() {

						@Override
						public void onSuccess(String obj) {
							// The postcode is restored only after initialization succeeds, which
							// puts it back into the freshly initialized state.
							PersistentData.setSelectedPostcode(lastPostcode);
							finish();
						}

						@Override
						public void onFail(ApiError obj) {

							// paused comes from MasterActivity; the timeout dialog is shown only
							// while it is false, and otherwise the failure passes silently.
							if (!paused) {
								Dialog d = UIUtils
										.createDialogMessage(
												ClosedShoppingCartActivity_SG.this,
												false,
												false,
												false,
												"",
												ClosedShoppingCartActivity_SG.this
														.getResources()
														.getString(
																R.string.STRING_TIMEOUT),
												"", "");
								d.show();
							}

						}
					});
		}
	}

	/**
	 * Called from the calculateCart success callbacks. A null ShoppingCartData is only logged
	 * here, but updateProductList and setPriceData both dereference it, so callers need a cart
	 * whose data is set.
	 */
	private void initialize(ShoppingCart _shoppingCart) {

		setHeader(_shoppingCart.getVendor());
		ShoppingCartData scData = _shoppingCart.getShoppingCartData();
		if (scData == null) {
			Log.e(ClosedShoppingCartActivity_SG.class.toString(),
					"Shopping cart data is null.");
		}

		updateProductList(_shoppingCart);
		setPriceData(_shoppingCart);

		// The comments section is shown only for a non-null, non-empty comment; otherwise the
		// whole container is removed from the layout with GONE.
		View comments = findViewById(R.id.checkout_comments_container);
		TextView commentsText = (TextView) findViewById(R.id.checkout_comments_text);
		if (userComments != null && !userComments.equals("")) {
			commentsText.setText(userComments);
		} else {
			comments.setVisibility(View.GONE);
		}

		hideLoading();
	}

	/**
	 * Fills the vendor header from the Vendor object. The halal icon is hidden with INVISIBLE, so
	 * it keeps its space, while the discount badge uses GONE. The logo view and the badge are
	 * null-checked, so the layout may leave them out.
	 */
	private void setHeader(Vendor vendor) {

		ImageView vendorImageView = (ImageView) findViewById(R.id.vendor_logo);
		TextView vendorNameTextView = (TextView) findViewById(R.id.vendor_name);
		TextView vendorCuisineTextView = (TextView) findViewById(R.id.vendor_cuisine);
		ImageView vendorHalalImageView = (ImageView) findViewById(R.id.vendor_halal);

		String vendorName = vendor.getTitle();
		String vendorCuisine = vendor.getCuisinesString();
		Boolean vendorHasHalal = vendor.hasHalal();

		View discountBadge = findViewById(R.id.discount_badge);
		if (discountBadge != null) {
			discountBadge.setVisibility(vendor.isHasDiscount() ? View.VISIBLE
					: View.GONE);
		}

		if (vendorImageView != null) {
			// A null path from UIUtils.getVendorImagePath falls back to the bundled default
			// drawable instead of calling the image loader.
			String imageUrl = UIUtils.getVendorImagePath(vendor.getLogoPath());
			if (imageUrl != null) {
				ImageLoaderManager.getImageLoader().displayImage(imageUrl,
						vendorImageView);
			} else {
				vendorImageView.setImageResource(R.drawable.img_default);
			}
		}

		vendorNameTextView.setText(vendorName);
		vendorCuisineTextView.setText(vendorCuisine);
		vendorHalalImageView
				.setVisibility(vendorHasHalal ? View.VISIBLE : View.INVISIBLE);

		// Reviews depend on the server configuration flag. When the flag is off, both the rating
		// bar and the count text become INVISIBLE, keeping the header height unchanged.
		boolean allowReviews = ServiceManager.ConfigurationService()
				.getConfiguration().isAllowReviews();

		if (allowReviews) {
			float rating = vendor.getAverageRating();
			RatingBar vendorRatingBar = (RatingBar) findViewById(R.id.vendor_rating);
			vendorRatingBar.setRating(rating);
			int vendorAmountReviews = vendor.getNumberOfRatings();
			TextView vendorNumberReviewsTextView = (TextView) findViewById(R.id.vendor_rating_text);
			// Builds the count label as, for example, "(17 " + STRING_RATINGS + ")" for a vendor
			// with 17 ratings.
			vendorNumberReviewsTextView.setText("(" + vendorAmountReviews + " "
					+ getResources().getString(R.string.STRING_RATINGS) + ")");

		} else {

			((RatingBar) findViewById(R.id.vendor_rating))
					.setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.vendor_rating_text))
					.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The home action and the back key (onKeyDown) both just finish this activity. The sub-menu
	 * title is the literal "0" followed by the header suffix string.
	 */
	@Override
	protected void setActionBar(ActionBar actionBar) {
		actionBar.setTitle(getString(R.string.STRING_YOUR_ORDER));
		actionBar.setHomeLogo(R.drawable.ico_menu_inactive);
		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.header_back;
			}

			@Override
			public String getContentDescription() {
				return getResources()
						.getString(R.string.home_button_description);
			}
		});
		actionBar.setSubMenuTitle("0"
				+ getString(R.string.checkout_header_selected_sufix));
	}

	/**
	 * Picks one of two calculateCart overloads. When the location group type is POLYGONS or BOTH,
	 * the cart's area coordinates are sent as well; otherwise only the cart is sent. Both success
	 * callbacks rebuild the screen from the singleton's cart, not from the returned
	 * ShoppingCartData, which is only used for a log line in the polygon branch.
	 */
	private void updateCartData(final ShoppingCart p_shoppingCart) {
		if (p_shoppingCart != null) {

			// getLocationGroupType() is dereferenced directly, so the configuration must supply a
			// non-null value; any other string, such as a plain area type, takes the non-polygon
			// branch.
			if (ServiceManager.ConfigurationService().getConfiguration()
					.getLocationGroupType().equals("POLYGONS")
					|| ServiceManager.ConfigurationService()
							.getConfiguration().getLocationGroupType()
							.equals("BOTH")) {
				double lat = p_shoppingCart.getArea().getLatitude();
				double lon = p_shoppingCart.getArea().getLongitude();

				Log.w("checkout", "sc>latitude = " + lat + ", longitude = "
						+ lon);

				final Activity currentActivity = this;

				// The callback runs later, so everything it touches (paused, the singleton cart,
				// the dialogs) is read when the response arrives, not when the request is made.
				ServiceManager.RegisterOrderService().calculateCart(
						p_shoppingCart, lat, lon,
						new onCompletedListerner<ShoppingCartData>() {
							@Override
							public void onSuccess(ShoppingCartData obj) {

								Log.d("checkout",
										"successfully updated the cart for polygons");

								ShoppingCart shoppingCart = ShoppingCartManager
										.getSingleton().getShoppingCart();

								Log.i("RegisterOrderService ", " = "
										+ obj.getProducts().size());

								// initialize comes first; the following log lines index product 0
								// and are guarded by hasHalfLists, which checks that the list is
								// not empty and the half lists are non-null.
								initialize(shoppingCart);
								if (hasHalfLists(shoppingCart)) {
								Log.i("SHOPPING CART PRODUCT",
										" "
												+ shoppingCart
														.getProductsList()
														.get(0).getHalfActive());
								Log.i("SHOPPING CART PRODUCT",
										" FIRST HALF CHOICES "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getFirstHalfChoices()
														.size()
												+ " FIRST HALF TOPPINGS "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getFirstHalfToppings()
														.size());
								Log.i("SHOPPING CART PRODUCT",
										" SECOND HALF CHOICES "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getSecondHalfChoices()
														.size()
												+ " SECOND HALF TOPPINGS "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getSecondHalfToppings()
														.size());
								}
								hideLoading();
							}

							@Override
							public void onFail(ApiError obj) {

								// Error code 4 shows the server's complete message with an OK
								// button. Tapping OK both dismisses the dialog and finishes the
								// activity. hideLoading runs even when the dialog is skipped
								// because the screen is paused.
								if (obj != null && obj.getCode() == 4) {

									if (currentActivity != null  && !paused) {
										final Dialog dialopCC = UIUtils
												.createDialogMessage(
														currentActivity,
														false,
														true,
														false,
														"",
														obj.getCompleteMessage(),
														getResources()
																.getString(
																		R.string.STRING_OK),
														"");
										dialopCC.show();
										// The listener is attached after show(), so the dialog
										// layout must contain ok_button. The custom listener takes
										// over that button's click handling.
										Button okButton = (Button) dialopCC.findViewById(R.id.ok_button);
										okButton.setOnClickListener(new OnClickListener() {
											
											public void onClick(View view) {
												
												dialopCC.dismiss();
												ClosedShoppingCartActivity_SG.this.finish();
											}
										});
									}
									hideLoading();

								} else {
									// Any other failure checks the parameter cart. If it still has
									// products, a generic error dialog is shown and the screen
									// closes when it is dismissed. If it is empty, the no-products
									// screen opens and this one finishes, so Back does not return
									// here.
									if (p_shoppingCart.getTotalQuantityOfProducts() != 0){

										Log.d("shopping_cart","shoppingCartData is null");

										if (currentActivity != null && !paused) {
											Dialog d = UIUtils.createDialogMessage(
													currentActivity, false, true, false,
													"",
													getResources().getString(
															R.string.STRING_ERROR_OCCURRED),
													getResources().getString(
															R.string.STRING_OK), "");
											d.show();
											// Finishing on dismiss rather than on the button click
											// also closes the screen when the dialog is dismissed
											// by other means.
											d.setOnDismissListener(new OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
													ClosedShoppingCartActivity_SG.this
															.finish();
												}
											});
										}

									} else { // the cart holds no products
										Log.d("shopping_cart","shoppingCartData has no products");
										Intent intent = new Intent(getApplicationContext(), ShoppingCartNoProductsActivity.class);
										startActivity(intent);
										finish();
									}
								}

							}
						});

			} else { // non polygons
				// Same flow as the polygon branch, with these differences: the code-4 dialog has
				// no OK handler, so the screen stays open behind it; the empty-cart check reads
				// the shoppingCart field; and hideLoading runs once more after every failure path.
				final Activity currentActivity = this;

				ServiceManager.RegisterOrderService().calculateCart(
						p_shoppingCart,
						new onCompletedListerner<ShoppingCartData>() {

							@Override
							public void onSuccess(ShoppingCartData obj) {
								Log.d("checkout",
										"successfully updated the cart for non polygons");

								ShoppingCart shoppingCart = ShoppingCartManager
										.getSingleton().getShoppingCart();

								initialize(shoppingCart);
								if (hasHalfLists(shoppingCart)) {
								Log.i("SHOPPING CART PRODUCT",
										" FIRST HALF CHOICES "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getFirstHalfChoices()
														.size()
												+ " FIRST HALF TOPPINGS "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getFirstHalfToppings()
														.size());
								Log.i("SHOPPING CART PRODUCT",
										" SECOND HALF CHOICES "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getSecondHalfChoices()
														.size()
												+ " SECOND HALF TOPPINGS "
												+ shoppingCart
														.getProductsList()
														.get(0)
														.getSecondHalfToppings()
														.size());
								}
								hideLoading();
							}

							@Override
							public void onFail(ApiError obj) {
								Log.d("checkout",
										"failed to  update the cart for non polygons");

								// The same unexplained code 4 as the polygon branch; here the
								// message dialog leaves the activity running after it is closed.
								if (obj != null && obj.getCode() == 4) {

									if (currentActivity != null  && !paused) {
										Dialog dialopCC = UIUtils
												.createDialogMessage(
														currentActivity,
														false,
														true,
														false,
														"",
														obj.getCompleteMessage(),
														getResources()
																.getString(
																		R.string.STRING_OK),
														"");
										dialopCC.show();
									}
									hideLoading();
								}

								else {
									// Reads the field rather than a parameter; both refer to the
									// same singleton cart unless the manager replaced it in the
									// meantime.
									if (shoppingCart.getTotalQuantityOfProducts() != 0){

										Log.d("shopping_cart","shoppingCartData is null");

										if (currentActivity != null && !paused) {
											Dialog d = UIUtils.createDialogMessage(
													currentActivity, false, true, false,
													"",
													getResources().getString(
															R.string.STRING_ERROR_OCCURRED),
													getResources().getString(
															R.string.STRING_OK), "");
											d.show();
											d.setOnDismissListener(new OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
													ClosedShoppingCartActivity_SG.this
															.finish();
													// Runs after finish(), and only once the dialog is
													// dismissed; the hideLoading call at the end of
													// onFail has already run by then.
													hideLoading();
												}
											});
										}

									} else { // the cart holds no products
										Log.d("shopping_cart","shoppingCartData has no products");
										Intent intent = new Intent(getApplicationContext(), ShoppingCartNoProductsActivity.class);
										startActivity(intent);
										finish();
									}
								}
								// Reached on every failure path of this branch, including right
								// after finish() in the empty-cart case.
								hideLoading();

							}
						});
			}
		}
	}

	/**
	 * Returns true only when the cart has at least one product and that first product has all four
	 * half lists non-null. For example, an empty products list returns false before any get(0)
	 * call. Only product 0 is checked, and the result only decides whether the debug logs run.
	 */
	private boolean hasHalfLists(ShoppingCart _shoppingCart) {
		return !_shoppingCart.getProductsList().isEmpty()
				&& _shoppingCart.getProductsList().get(0).getFirstHalfChoices() != null
				&& _shoppingCart.getProductsList().get(0).getFirstHalfToppings() != null
				&& _shoppingCart.getProductsList().get(0).getSecondHalfChoices() != null
				&& _shoppingCart.getProductsList().get(0).getSecondHalfToppings() != null;
	}

	/**
	 * Fills the price breakdown from the cart's ShoppingCartData. Each optional row (difference to
	 * minimum, service fee, discount, VAT, container price) is shown or hidden on its own
	 * condition, while the subtotal and delivery fee are always set.
	 */
	private void setPriceData(ShoppingCart _shoppingCart) {
		ShoppingCartData scData = _shoppingCart.getShoppingCartData();

		double minDeliveryFee = scData.getMinimumDeliveryValue();

		TextView subTotalTextView = (TextView) findViewById(R.id.checkout_subtotal_text);
		TextView diffLabelTextView = (TextView) findViewById(R.id.checkout_diff_label);
		TextView diffTextTextView = (TextView) findViewById(R.id.checkout_diff_text);
		View serviceFeeLabelTextView = findViewById(R.id.checkout_service_fee_label);
		TextView serviceFeeTextTextView = (TextView) findViewById(R.id.checkout_service_fee_text);
		View deliveryFeeLabelTextView = findViewById(R.id.checkout_STRING_DELIVERY_FEE_ABBREVIATION);
		TextView deliveryFeeTextTextView = (TextView) findViewById(R.id.checkout_delivery_fee_text);
		TextView vatTextView = (TextView) findViewById(R.id.checkout_including_text);

		// For adding total price container
		TextView totalPriceContainerView = (TextView) findViewById(R.id.checkout_total_container_text);
		TextView totalPriceContainerTextView = (TextView) findViewById(R.id.checkout_total_container_price);

		String subTotal = Utils.formatCurrency(scData.getSubTotal());
		// The shortfall against the minimum order value. For a minimum of 15.00 and a subtotal of
		// 12.50 it is 2.50, so the row appears with the minimum in the label. A subtotal of 15.00
		// or more gives 0 or less and hides both views.
		Double diffValue = minDeliveryFee - scData.getSubTotal();

		String vat = Utils.formatCurrency(scData.getVatTotal());

		// Set the diff text view.
		if (diffValue != null) {
			if (diffValue <= 0.0) {
				diffLabelTextView.setVisibility(View.GONE);
				diffTextTextView.setVisibility(View.GONE);
			} else {
				diffLabelTextView.setVisibility(View.VISIBLE);
				diffTextTextView.setVisibility(View.VISIBLE);

				diffLabelTextView.setText(getString(R.string.STRING_DIFFERENCE_TO_MIN_ORDER_VALUE_LABEL)
						+ " "  + Utils.formatCurrency(minDeliveryFee));

				String diff = Utils.formatCurrency(diffValue);
				diffTextTextView.setText(diff);
			}

		}

		// Set the service fee text view.
		if (scData.getServiceFeeTotal() != null
				&& scData.getServiceFeeTotal() == 0.0) {
			serviceFeeLabelTextView.setVisibility(View.GONE);
			serviceFeeTextTextView.setVisibility(View.GONE);
		} else {
			serviceFeeLabelTextView.setVisibility(View.VISIBLE);
			serviceFeeTextTextView.setVisibility(View.VISIBLE);

			String serviceFee = Utils.formatCurrency(scData
					.getServiceFeeTotal());
			serviceFeeTextTextView.setText(serviceFee);
		}

		// Set the delivery fee text view.
		if (scData.getDeliveryFee() != null && scData.getDeliveryFee() == 0.0) {
			deliveryFeeLabelTextView.setVisibility(View.VISIBLE);
			deliveryFeeTextTextView.setVisibility(View.VISIBLE);
			deliveryFeeTextTextView
					.setText(getString(R.string.STRING_DELIVERY_FEE_FREE));
		} else {
			deliveryFeeLabelTextView.setVisibility(View.VISIBLE);
			deliveryFeeTextTextView.setVisibility(View.VISIBLE);

			String deliveryFee = Utils.formatCurrency(scData.getDeliveryFee());
			deliveryFeeTextTextView.setText(deliveryFee);
		}

		// Discount.
		ShoppingCartDiscount discount = scData.getDiscount();

		// The discount row appears only when the data is flagged as discounted, its type is
		// "amount", and its condition type is neither "product" nor "productvariation". When the
		// flag is set, getDiscount() must be non-null and return a non-null type and condition
		// type.
		if (scData.isHasDiscount() && discount.getType().equals("amount") &&
				!discount.getConditionType().equals("product") && !discount.getConditionType().equals("productvariation")) {

			Log.d("checkout","This product has discountThis product has discount");
			TextView discountLabelTextView = (TextView) findViewById(R.id.checkout_discount_label);
			TextView discountTextView = (TextView) findViewById(R.id.checkout_discount_text);

			discountLabelTextView.setVisibility(View.VISIBLE);
			discountTextView.setVisibility(View.VISIBLE);
			String discountTitle = getResources().getString(R.string.STRING_DISCOUNT_APPLIED_LABEL);
			discountLabelTextView.setText(discountTitle);

			String discountAmount;

			// Formats by discount type. For "percentage" with a subtotal of 40.00 and an amount of
			// 10, the value is 40*10/100 = 4.00, shown as "-4.00". The "amount" case shows the
			// formatted amount with no minus sign added.
			if (discount.getType().equals("amount")) {
				discountAmount = Utils.formatCurrency(discount.getAmount());
			} else if (discount.getType().equals("percentage")) {
				double discValue = (scData.getSubTotal() * discount
						.getAmount()) / 100;
				discountAmount = "-" + Utils.formatCurrency(discValue);
			} else {
				discountAmount = "-" + Utils.formatCurrency(discount.getAmount());
			}

			discountTextView.setText(discountAmount);
			Log.d("checkout","discount name = " + discount.getTitle());
			Log.d("checkout", "discount amount = " + discount.getAmount());

		} else
		{
			Log.d("checkout","This product doesn't have discount");
			findViewById(R.id.checkout_discount_label).setVisibility(View.GONE);
			findViewById(R.id.checkout_discount_text).setVisibility(View.GONE);
		}

		subTotalTextView.setText(subTotal);
		final TextView vatLabelTextView = (TextView) findViewById(R.id.checkout_including_label);
		// Reads isVatVisible from the singleton's cart, while the VAT figures come from scData.
		// The row appears only when that flag is set and the VAT total is positive, and the label
		// appends getVat() followed by "%".
		if (ShoppingCartManager.getSingleton().getShoppingCart().isVatVisible() && scData.getVatTotal() > 0) {
			vatLabelTextView.setVisibility(View.VISIBLE);
			vatTextView.setVisibility(View.VISIBLE);
			vatLabelTextView.setText(getString(R.string.STRING_INCLUDE_VAT_TYPE_LABEL) + " ("
								+ _shoppingCart.getShoppingCartData().getVat() + "%)");
			vatTextView.setText(vat);
		} else {
			vatLabelTextView.setVisibility(View.GONE);
			vatTextView.setVisibility(View.GONE);
		}
		// Setting Total Container Price
		Log.i("Container price", " "
				+ ShoppingCartManager.getSingleton().getShoppingCart()
						.getShoppingCartData().getTotalContainerPrice());

		// This method can only make the container-price row visible; a total of 0 or less leaves
		// the row in whatever state it already has.
		if (ShoppingCartManager.getSingleton().getShoppingCart()
				.getShoppingCartData().getTotalContainerPrice() > 0) {

			totalPriceContainerView.setVisibility(View.VISIBLE);
			totalPriceContainerTextView.setVisibility(View.VISIBLE);

			totalPriceContainerTextView.setText(""
					+ Utils.formatCurrency(ShoppingCartManager.getSingleton()
							.getShoppingCart().getShoppingCartData()
							.getTotalContainerPrice()));
		}

	}

	/**
	 * Clears the container first, because each resume rebuilds the list and the rows would
	 * otherwise pile up. Each product gets its index and the total count so that its own separator
	 * can be hidden on the last row. A free-gift row is added after all products when the discount
	 * type is "text_freegift".
	 */
	private void updateProductList(ShoppingCart _shoppingCart) {
		ArrayList<ShoppingCartProduct> products = _shoppingCart
				.getShoppingCartData().getProducts();

		LinearLayout productList = (LinearLayout) findViewById(R.id.checkout_item_container);
		productList.removeAllViews();

		for (int i = 0; i < products.size(); i++) {
			View productItem = generateProductView(i, products.size(),
					products.get(i));
			productList.addView(productItem);
		}

		// Adding the possible free gift.
		ShoppingCartDiscount discount = _shoppingCart.getShoppingCartData()
				.getDiscount();
		if (_shoppingCart.getShoppingCartData().isHasDiscount()
				&& discount.getType().equals("text_freegift")) {
			productList.addView(generateFreeGiftView(discount));
		}
	}

	/**
	 * Back closes the screen directly and returns true, so the key is consumed and the base class
	 * never handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds one product row. The title joins name and variation, for example "Pizza" and "Large"
	 * give "Pizza (Large)", and an empty variation gives just "Pizza". Both names must be non-null
	 * for the equals calls. Option labels go under the title, then price, separator,
	 * struck-through old price and quantity are set.
	 */
	private View generateProductView(int position, int totalViews,
			ShoppingCartProduct _product) {

		View productView = inflater.inflate(
				R.layout.adapter_shopping_cart_item, null);
		TextView productTitle = (TextView) productView
				.findViewById(R.id.shopping_cart_item_title);
		TextView productPrice = (TextView) productView
				.findViewById(R.id.shopping_cart_item_price);
		TextView spinnerTextView = (TextView) productView
				.findViewById(R.id.shopping_cart_item_spinner);
		LinearLayout productTitleContainer = (LinearLayout) productView
		.findViewById(R.id.shopping_cart_item_title_container);

		String toppingsTitle = "";
		String choicesTitle = "";

		String leftSide = ""; // string containing title of toppings and choices for the left side
		String rightSide = ""; // string containing title of toppings and choices for the right side
		boolean showContentLeft = false;
		boolean showContentRight = false;

		boolean isLeftSideToppingsVisible = false;
		boolean isLeftSideChoicesVisible = false;

		boolean isRightSideToppingsVisible = false;
		boolean isRightSideChoicesVisible = false;

		int quantity = _product.getQuantity();

		String productNameTitle = _product.getProductName();

		String productVariationTitle = _product.getProductVariationName();
		String priceValue = Utils.formatCurrency(_product
				.getProductVariationPrice());
		String title = "";

		if (productVariationTitle.equals("")) {
			title = productNameTitle;
		} else if (productNameTitle.equals("")) {
			title = productVariationTitle;
		} else {
			title = productNameTitle + " (" + productVariationTitle + ")";
		}

		// Setup for each part of the selected topping.
		if (_product.getHalfActive()) {
			// toppings
			if (_product.getFirstHalfToppings() != null) {
				Log.i("LEFT SIDE", 	"HERE ");
				ArrayList<SimpleProduct> middleHalfToppings = _product.getFirstHalfToppings();
				if (middleHalfToppings.size() > 0)
						isLeftSideToppingsVisible = true;
				else
						isLeftSideToppingsVisible = false;
				if (isLeftSideToppingsVisible) {
					int size = middleHalfToppings.size();
					StringBuilder toppingString = new StringBuilder();

					for (int i = 0; i < size; i++) {
						if (i == 0) // no separator before the first entry
							toppingString.append(middleHalfToppings.get(i).getTitle());
						else {
							toppingString.append(", ");
							toppingString.append(middleHalfToppings.get(i).getTitle());
						}

					}

					leftSide = toppingString.toString();
					Log.i("LEFT SIDE CONTENT",  " = " + leftSide);
				}
			}
			// choices
			if (_product.getFirstHalfChoices() != null) {
				ArrayList<SimpleProduct> firstHalfChoices = _product.getFirstHalfChoices();
				if (firstHalfChoices.size() > 0)
						isLeftSideChoicesVisible = true;
				else
						isLeftSideChoicesVisible = false;
				Log.i("firsthalfChoices", "SIZE "
						+ firstHalfChoices.size());
				if (isLeftSideChoicesVisible) {

					int size = firstHalfChoices.size();
					StringBuilder choiceString = new StringBuilder();

					for (int i = 0; i < size; i++) {
						if (i == 0) // no separator before the first entry
							choiceString.append(firstHalfChoices.get(i).getTitle());
						else {
							choiceString.append(", ");
							choiceString.append(firstHalfChoices.get(i).getTitle());
						}
					}

					// The ", " is only added when toppings already filled leftSide, so a
					// choices-only side does not start with a separator.
					if(leftSide.equals(""))
							leftSide += choiceString.toString();
					else
							leftSide += (", " + choiceString.toString());
				}
			}
			// toppings
			if (_product.getSecondHalfToppings() != null) {
				Log.i("RIGHT SIDE", "HERE ");
				ArrayList<SimpleProduct> middleHalfToppings2 = _product.getSecondHalfToppings();
				if (middleHalfToppings2.size() > 0)
						isRightSideToppingsVisible = true;
				else
						isRightSideToppingsVisible = false;
				Log.i("RIGHT SIDE", "SIZE " + middleHalfToppings2.size());

				if (isRightSideToppingsVisible) {
					int size = middleHalfToppings2.size();
					StringBuilder toppingString = new StringBuilder();

					for (int i = 0; i < size; i++) {
						if (i == 0) // no separator before the first entry
							toppingString.append(middleHalfToppings2.get(i).getTitle());
						else {
							toppingString.append(", ");
							toppingString.append(middleHalfToppings2.get(i).getTitle());
						}
					}

					rightSide = toppingString.toString();
					Log.i("RIGHT SIDE CONTENT",  " = " + rightSide);
				}
			}
			// choices
			if (_product.getSecondHalfChoices() != null) {
				ArrayList<SimpleProduct> secondHalfChoices = _product
						.getSecondHalfChoices();
				if (secondHalfChoices.size() > 0)
						isRightSideChoicesVisible = true;
				else
						isRightSideChoicesVisible = false;
				if (isRightSideChoicesVisible) {

					int size = secondHalfChoices.size();
					StringBuilder choiceString = new StringBuilder();

					for (int i = 0; i < size; i++) {
						if (i == 0) // no separator before the first entry
							choiceString.append(secondHalfChoices.get(i).getTitle());
						else {
							choiceString.append(", ");
							choiceString.append(secondHalfChoices.get(i).getTitle());
						}
					}

					if(rightSide.equals(""))
							rightSide += choiceString.toString();
					else
							rightSide += (", " + choiceString.toString());
				}
			}

			// The same bold span covers the side prefix of each label. Casting getText() to
			// Spannable needs the inflated label to hold spannable text, which depends on the
			// buffer type set in its layout.
			StyleSpan span = new StyleSpan(Typeface.BOLD);
			Log.i("SHOW CONTENT", " NOW " + showContentLeft + " "
					+ showContentRight);

			if (isLeftSideToppingsVisible || isLeftSideChoicesVisible) {
				TextView optionLabel = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);

				optionLabel.setText(getResources().getString(R.string.STRING_LEFT_HALF) + " : " + leftSide);

				Spannable str = (Spannable) optionLabel.getText();
				// The span ends at the prefix length, so only the "left half" word is bold, not
				// the " : " or the option list.
				str.setSpan(span, 0, getResources().getString(R.string.STRING_LEFT_HALF).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				productTitleContainer.addView(optionLabel);
			}
			if (isRightSideToppingsVisible || isRightSideChoicesVisible) {
				TextView optionLabel = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);

				optionLabel.setText(getResources().getString(R.string.STRING_RIGHT_HALF) + " : " + rightSide);

				Spannable str = (Spannable) optionLabel.getText();
				str.setSpan(span, 0, getResources().getString(R.string.STRING_RIGHT_HALF).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				productTitleContainer.addView(optionLabel);
			}

		}
		else {

			// Single-part products get at most one label, listing toppings before choices. For
			// example, toppings "Cheese" with choices "Spicy" give the prefix plus ": Cheese,
			// Spicy".
			if (_product.getToppings() != null) { // toppings for those products with 1 part only
				ArrayList<SimpleProduct> toppings = _product.getToppings();
				if (toppings.size() > 0)
					isLeftSideToppingsVisible = true;
				else
					isLeftSideToppingsVisible = false;
				if (isLeftSideToppingsVisible) {
					int size = toppings.size();
					StringBuilder toppingString = new StringBuilder();

					for (int i = 0; i < size; i++) {
						if (i == 0) // no separator before the first entry
							toppingString.append(toppings.get(i).getTitle());
						else {
							toppingString.append(", ");
							toppingString.append(toppings.get(i).getTitle());
						}
					}

					toppingsTitle = toppingString.toString();
				}
			}

			if (_product.getChoices() != null) { // choice for those products with 1 part only
				ArrayList<SimpleProduct> choices = _product.getChoices();
				if (choices.size() > 0)
					isLeftSideChoicesVisible = true;
				else
					isLeftSideChoicesVisible = false;

				if (isLeftSideChoicesVisible) {
					int size = choices.size();
					StringBuilder choiceString = new StringBuilder();
					for (int i = 0; i < size; i++) {
						if (i == 0) // no separator before the first entry
							choiceString.append(choices.get(i).getTitle());
						else {
							choiceString.append(", ");
							choiceString.append(choices.get(i).getTitle());
						}
					}

					choicesTitle = choiceString.toString();
				}

			}

			StyleSpan span = new StyleSpan(Typeface.BOLD);

			TextView optionLabel = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);


			// Picks the text so no stray ", " appears when one of the two lists is empty. The
			// label is always built but is added only if at least one list produced text.
			if (choicesTitle.equals(""))
				optionLabel.setText(getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX) +": " + toppingsTitle);
			else if(toppingsTitle.equals(""))
				optionLabel.setText(getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX) +": " + choicesTitle);
			else {
				optionLabel.setText(getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)+": " + toppingsTitle + ", " + choicesTitle);
			}

			
			Spannable str = (Spannable)optionLabel.getText();
			str.setSpan(span, 0, getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			
			if (!toppingsTitle.equals("") || !choicesTitle.equals("")) { // display text only in case there are choices/toppings that must be displayed
				productTitleContainer.addView(optionLabel);
			}
			
		}

		productTitle.setText(title);
		productPrice.setText(priceValue);

		// The last row's separator is INVISIBLE rather than GONE, so every row keeps the same
		// height.
		if (position == totalViews - 1) {
			productView.findViewById(R.id.shopping_cart_item_separator)
					.setVisibility(View.INVISIBLE);
		} else {
			productView.findViewById(R.id.shopping_cart_item_separator)
					.setVisibility(View.VISIBLE);
		}

		// The struck-through old price is shown only when the price before discount differs from
		// the variation price. Otherwise the old-price view keeps its state from the layout.
		if (_product.getPriceBeforeDiscount() != _product
				.getProductVariationPrice()) {
			TextView priceOldTextView = (TextView) productView
					.findViewById(R.id.shopping_cart_item_price_old);
			priceOldTextView.setPaintFlags(priceOldTextView.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			priceOldTextView.setText(Utils.formatCurrency(_product
					.getPriceBeforeDiscount()));
			priceOldTextView.setVisibility(View.VISIBLE);
		}

		// The quantity is shown as plain text in the view with the spinner id.
		spinnerTextView.setText("" + quantity);

		return productView;
	}

	/**
	 * Builds the free-gift row from the discount's title alone; it takes no price or quantity.
	 */
	private View generateFreeGiftView(ShoppingCartDiscount _giftDiscount) {
		View giftView = inflater.inflate(R.layout.component_free_gift, null);
		TextView giftTitle = (TextView) giftView
				.findViewById(R.id.free_gift_item_title);

		String title = _giftDiscount.getDiscountTitle();
		giftTitle.setText(title);

		return giftView;

	}
	/**
	 * Screen name from resources, given to the MasterActivity base class through this override.
	 */
	@Override
	protected String getActivityName() {
		return getString(R.string.shopping_cart_screen);
	}
}
