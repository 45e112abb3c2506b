/*
 * Holds an order in progress (vendor, area, products with their toppings and choices, voucher,
 * payment type and comment) and turns it into the flat key-value parameter maps used by the cart
 * calculation and order registration requests. Products enter through addToCart, which merges a
 * product into an existing entry when its variation, toppings and choices match. They leave
 * through the removeFromCart overloads, clear or flushCart. updateCart sends the calculation
 * parameters and, on success, stores the returned ShoppingCartData and adopts its product list; a
 * boolean flag caches that result until a call that changes the cart resets it. The state, apart
 * from the customer address id and that flag, is written to and read from one Bundle keyed by
 * ShoppingCartTags, so the cart can travel as a Parcelable.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.CalculateCartApiCall;
import pt.rocket.framework.Log;

/**
 * getOrderProducts and getProductsList hand out the live product list, so edits made through those
 * references do not reset the cache flag the way addToCart and removeFromCart do; call
 * invalidateShoppingcart after such edits so the next updateCart recalculates.
 */
public class ShoppingCart implements Parcelable {
	/**
	 * addressId starts at -1 in both public constructors and is sent as customer_address_id;
	 * mCustomerAddressId is only stored and returned here and is not written to the parcel, so a
	 * restored cart has 0 there.
	 */
	private int addressId, mCustomerAddressId;
	private int paymentOrderId;
	private String orderComment;
	private String voucherCode;
	private String paymentOrderTitle;
	/**
	 * The position of each product in this list becomes the i in every order_products[i] key, and
	 * a successful updateCart replaces this list with the one returned by the server.
	 */
	private ArrayList<ShoppingCartProduct> orderProducts;
	/**
	 * Result of the last successful calculation, or an empty instance after construction, clear or
	 * flushCart.
	 */
	private ShoppingCartData shoppingCartData;
	private Vendor vendor;
	/**
	 * Created once and afterwards only overwritten field by field in setArea, so an Area obtained
	 * from getArea keeps reflecting the current area; only the parcel constructor swaps in another
	 * instance.
	 */
	private Area mArea = new Area();
	/**
	 * True only between a successful calculation and the next change made through addToCart,
	 * removeFromCart, setVoucherCode, clear or invalidateShoppingcart; while true, updateCart
	 * answers from shoppingCartData without a request.
	 */
	private boolean shoppinCartDataUpdated = false;

	/**
	 * Fields not stored in the bundle keep their Java defaults, so mCustomerAddressId is 0 and the
	 * cache flag is false, which makes the first updateCart after restoring always send a request.
	 * The keys read here must stay the same as those writeToParcel writes.
	 */
	private ShoppingCart(Parcel in) {
		// the class loader is set so the parcelable models inside the bundle can be restored
		final Bundle bundle = in.readBundle();
		bundle.setClassLoader(getClass().getClassLoader());
		addressId = bundle.getInt(ShoppingCartTags.ADDRESS_ID);
		paymentOrderId = bundle.getInt(ShoppingCartTags.PAYMENT_ORDER_ID);
		paymentOrderTitle = bundle.getString(ShoppingCartTags.PAYMENT_ORDER_TITLE);
		// Replaces the Area built by the field initializer; if the bundle has no area entry, mArea
		// ends up null.
		mArea = bundle.getParcelable(ShoppingCartTags.AREA);
		orderProducts = bundle.getParcelableArrayList(ShoppingCartTags.PRODUCTS);
		voucherCode = bundle.getString(ShoppingCartTags.VOUCHER_CODE);
		vendor = bundle.getParcelable(ShoppingCartTags.VENDOR);
		orderComment = bundle.getString(ShoppingCartTags.COMMENTS);
		shoppingCartData = bundle.getParcelable(ShoppingCartTags.SHOPPING_CART_DATA);
	}

	/**
	 * paymentOrderTitle stays null and mArea is an empty Area; voucherCode and orderComment are
	 * stored as given, so a null passed here reaches the parameter maps as a null value.
	 */
	public ShoppingCart(Vendor vendor, String voucherCode, int paymentOrderId, String orderComment) {
		this.vendor = vendor;
		addressId = -1;
		this.voucherCode = voucherCode;
		this.paymentOrderId = paymentOrderId;
		this.orderComment = orderComment;
		orderProducts = new ArrayList<ShoppingCartProduct>();
		shoppingCartData = new ShoppingCartData();
	}

	/**
	 * Empty cart with no vendor; -1 marks addressId and paymentOrderId as unset, and the empty
	 * strings make the maps carry "" rather than null for voucher_code and customer_comment.
	 */
	public ShoppingCart() {
		vendor = null;
		orderProducts = new ArrayList<ShoppingCartProduct>();
		addressId = -1;
		paymentOrderId = -1;
		orderComment = "";
		shoppingCartData = new ShoppingCartData();
		voucherCode = "";
	}

	/**
	 * Returns the vendor associated with these shopping cart
	 * 
	 * @return Vendor - The vendor related with this cart
	 */
	public Vendor getVendor() {
		return vendor;
	}

	/**
	 * Sets the vendor associated with these shopping cart
	 * 
	 * @param vendor
	 *            The vendor related with this cart
	 */
	public void setVendor(Vendor vendor) {
		// Only a switch between two non-null vendors whose codes differ ignoring case empties the
		// cart through flushCart. Setting the first vendor or setting null keeps the products, and
		// codes "ab" and "AB" count as the same vendor. flushCart sets vendor to null, and the
		// next line then stores the new one.
		if (this.vendor != null && vendor != null && !vendor.getCode().equalsIgnoreCase(this.vendor.getCode())) {
			flushCart();
		}
		this.vendor = vendor;
	}

	public Area getArea() {
		return mArea;
	}

	public void setArea(Area area) {
		// A null area resets every copied field to the values of a freshly built Area.
		if (area == null) {
			area = new Area();
		}
		// Copies values into the existing instance instead of storing the argument, so later
		// changes to the caller's Area do not leak into the cart.
		mArea.setAreaId(area.getAreaId());
		mArea.setCityId(area.getCityId());
		mArea.setId(area.getId());
		mArea.setLatitude(area.getLatitude());
		mArea.setLongitude(area.getLongitude());
		mArea.setTitle(area.getTitle());
	}

	public ShoppingCartData getShoppingCartData() {
		return shoppingCartData;
	}

	public boolean isVatVisible() {
		// Throws NullPointerException when no vendor is set, for example after the no-argument
		// constructor or after flushCart.
		return vendor.isVatVisible();
	}

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public int getCustomerAddressId() {
		return mCustomerAddressId;
	}

	public void setCustomerAddressId(int customerAddressId) {
		mCustomerAddressId = customerAddressId;
	}

	public ArrayList<ShoppingCartProduct> getOrderProducts() {
		return orderProducts;
	}

	public void setOrderProducts(ArrayList<ShoppingCartProduct> orderProducts) {
		// Stores the caller's list itself, not a copy, and leaves the cache flag as it was.
		this.orderProducts = orderProducts;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
		// Reset so the next updateCart sends the new voucher_code instead of returning the result
		// calculated with the old one.
		shoppinCartDataUpdated = false;
	}

	public int getPaymentOrderId() {
		return paymentOrderId;
	}

	public void setPaymentOrderId(int paymentOrderId) {
		this.paymentOrderId = paymentOrderId;
	}

	public void setPaymentOrderTitle(String title) {
		paymentOrderTitle = title;
	}

	public String getPaymentOrderTitle(){
		return paymentOrderTitle;
	}
	public String getOrderComment() {
		return orderComment;
	}

	public void setOrderComment(String orderComment) {
		this.orderComment = orderComment;
	}

	public void setShoppingCartData(ShoppingCartData shoppingCartData) {
		// The old list is cleared in place before being replaced, so anyone still holding it from
		// getOrderProducts sees it empty. Afterwards orderProducts is the very list held by
		// shoppingCartData, so the two share their products.
		orderProducts.clear();
		orderProducts = shoppingCartData.getProducts();
		this.shoppingCartData = shoppingCartData;
	}

	/**
	 * It returns the the parameters required for the CalculateCart api call
	 * 
	 * @return
	 */
	public HashMap<String, String> getCalculateCartValues() {
		// Builds the calculation parameters from the current state; nothing is cached, so each
		// call reflects the products as they are now. With no products only the vendor, area and
		// voucher keys are present.
		final int orderProductsSize = orderProducts.size();
		final HashMap<String, String> values = new HashMap<String, String>();
		// vendor_code is left out entirely when no vendor is set, rather than sent empty.
		if (vendor != null) {
			values.put("vendor_code", vendor.getCode() + "");
		}
		// The area is identified by mArea.getId(), not by getAreaId.
		values.put("area_id", "" + mArea.getId());
		values.put("voucher_code", voucherCode);
		if (orderProductsSize > 0) {
			// Keys use bracket paths so nested product data fits in a flat map. Example: a plain
			// product at index 0 with variation 12, quantity 2 and default toppings with ids 5 and
			// 7 yields order_products[0][product_variation_id]=12, order_products[0][quantity]=2,
			// order_products[0][toppings][default][0][topping_template_product_id]=5 and the same
			// key with [1] giving 7.
			for (int i = 0; i < orderProductsSize; i++) {
				Log.i("HALF ACTIVE", "== " + orderProducts.get(i).getHalfActive());
				// Half-active products send their selections per half: first-half lists go under
				// left and second-half lists under right, each indexed from 0. Their plain
				// getChoices and getToppings lists are not sent on this branch. A null list adds
				// no keys.
				if (orderProducts.get(i).getHalfActive()) {
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getFirstHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getFirstHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][half][left][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfChoices().get(j).getId());
						}
					}
					if (orderProducts.get(i).getSecondHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getSecondHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][half][right][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfChoices().get(j).getId());
						}
					}
					if (orderProducts.get(i).getFirstHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getFirstHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][left][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getSecondHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getSecondHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][right][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfToppings().get(j).getId());
						}
					}
				} else {
					// Products without halves send only the default toppings and choices lists and
					// ignore any half lists they carry.
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][default][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getChoices() != null) {
						final int choicesSize = orderProducts.get(i).getChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][default][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getChoices().get(j).getId());
						}
					}
				}
			}
		}
		return values;
	}

	/**
	 * Builds the same map as the no-argument version, except that the location is given as lat and
	 * lng instead of area_id. The doubles are written in Java's default string form, so 38.7
	 * becomes "38.7". The log calls do not change the map.
	 */
	public HashMap<String, String> getCalculateCartValues(double lat, double lon) {
		final int orderProductsSize = orderProducts.size();
		final HashMap<String, String> values = new HashMap<String, String>();
		if (vendor != null) {
			values.put("vendor_code", vendor.getCode() + "");
		}
		Log.i("CALCULATE CART POLYGONS", "HERE ===========>||| ");
		values.put("lat", "" + lat);
		values.put("lng", "" + lon);
		values.put("voucher_code", voucherCode);
		if (orderProductsSize > 0) {
			for (int i = 0; i < orderProductsSize; i++) {
				Log.i("HALF ACTIVE", "== " + orderProducts.get(i).getHalfActive());
				if (orderProducts.get(i).getHalfActive()) {
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getFirstHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getFirstHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							Log.i("LEFT CHOICE TITLE", " " + orderProducts.get(i).getFirstHalfChoices().get(j).getTitle());
							values.put("order_products[" + i + "][choices][half][left][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfChoices().get(j).getId());
							Log.i("CHOICE TITLE", "order_products[" + i + "][choices][half][left][" + j
									+ "][choice_template_product_id]");
						}
					}
					if (orderProducts.get(i).getSecondHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getSecondHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							Log.i("RIGHT CHOICE TITLE", " " + orderProducts.get(i).getSecondHalfChoices().get(j).getTitle());
							values.put("order_products[" + i + "][choices][half][right][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfChoices().get(j).getId());
							Log.i("RIGHT CHOICE TITLE", "order_products[" + i + "][choices][half][left][" + j
									+ "][choice_template_product_id]");
						}
					}
					if (orderProducts.get(i).getFirstHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getFirstHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][left][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getSecondHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getSecondHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][right][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfToppings().get(j).getId());
						}
					}
				} else {
					Log.i("ENTERED HERE,  NO HALVES", "=======================");
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][default][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getChoices() != null) {
						final int choicesSize = orderProducts.get(i).getChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][default][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getChoices().get(j).getId());
						}
					}
				}
			}
		}
		return values;
	}

	/**
	 * It returns a HashMap containing the params required for the
	 * RegisterOrderApiCall
	 * 
	 * @return HashMap
	 */
	public HashMap<String, String> getRegisterOrderValues() {
		// vendor is dereferenced without a check, so a vendor must be set before calling or a
		// NullPointerException is thrown. The product keys are built exactly as in
		// getCalculateCartValues, so the registered order lists the same items that were
		// calculated.
		final HashMap<String, String> values = new HashMap<String, String>();
		values.put("vendor_code", vendor.getCode() + "");
		// Sent as -1 when no address has been chosen since construction or flushCart.
		values.put("customer_address_id", "" + addressId);
		values.put("area_id", "" + mArea.getId());
		values.put("voucher_code", voucherCode);
		values.put("payment_type_id", "" + paymentOrderId);
		values.put("voucher_code", voucherCode);
		final String finalComment = orderComment;

		values.put("customer_comment", finalComment);
		// customer_code is always sent as an empty string.
		values.put("customer_code", "");
		final int orderProductsSize = orderProducts.size();
		if (orderProductsSize > 0) {

			for (int i = 0; i < orderProductsSize; i++) {
				Log.i("HALF ACTIVE", "== " + orderProducts.get(i).getHalfActive());
				if (orderProducts.get(i).getHalfActive()) {
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getFirstHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getFirstHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][half][left][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfChoices().get(j).getId());
						}
					}
					if (orderProducts.get(i).getSecondHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getSecondHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][half][right][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfChoices().get(j).getId());
						}
					}
					if (orderProducts.get(i).getFirstHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getFirstHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][left][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getSecondHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getSecondHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][right][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfToppings().get(j).getId());
						}
					}
				} else {
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][default][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getChoices() != null) {
						final int choicesSize = orderProducts.get(i).getChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][default][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getChoices().get(j).getId());
						}
					}
				}
			}
		}
		return values;
	}

	/**
	 * It returns a HashMap containing the params required for the
	 * RegisterOrderApiCall
	 * 
	 * @return HashMap
	 */
	public HashMap<String, String> getRegisterOrderValues(double lat, double lon) {
		// Location variant of getRegisterOrderValues: lat and lng replace area_id; all other keys,
		// including the product layout, match the area-based version.
		final HashMap<String, String> values = new HashMap<String, String>();
		values.put("vendor_code", vendor.getCode() + "");
		values.put("customer_address_id", "" + addressId);
		values.put("lat", "" + lat);
		values.put("lng", "" + lon);
		values.put("voucher_code", voucherCode);
		values.put("payment_type_id", "" + paymentOrderId);
		values.put("voucher_code", voucherCode);
		final String finalComment = orderComment;

		values.put("customer_comment", finalComment);
		values.put("customer_code", "");
		final int orderProductsSize = orderProducts.size();
		if (orderProductsSize > 0) {
			for (int i = 0; i < orderProductsSize; i++) {
				Log.i("HALF ACTIVE", "== " + orderProducts.get(i).getHalfActive());
				if (orderProducts.get(i).getHalfActive()) {
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getFirstHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getFirstHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							Log.i("LEFT CHOICE TITLE", " " + orderProducts.get(i).getFirstHalfChoices().get(j).getTitle());
							values.put("order_products[" + i + "][choices][half][left][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfChoices().get(j).getId());
							Log.i("CHOICE TITLE", "order_products[" + i + "][choices][half][left][" + j
									+ "][choice_template_product_id]");
						}
					}
					if (orderProducts.get(i).getSecondHalfChoices() != null) {
						final int choicesSize = orderProducts.get(i).getSecondHalfChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							Log.i("RIGHT CHOICE TITLE", " " + orderProducts.get(i).getSecondHalfChoices().get(j).getTitle());
							values.put("order_products[" + i + "][choices][half][right][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfChoices().get(j).getId());
							Log.i("RIGHT CHOICE TITLE", "order_products[" + i + "][choices][half][left][" + j
									+ "][choice_template_product_id]");
						}
					}
					if (orderProducts.get(i).getFirstHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getFirstHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][left][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getFirstHalfToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getSecondHalfToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getSecondHalfToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][half][right][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getSecondHalfToppings().get(j).getId());
						}
					}
				} else {
					values.put("order_products[" + i + "][product_variation_id]", "" + orderProducts.get(i).getProductVariationId());
					values.put("order_products[" + i + "][quantity]", "" + orderProducts.get(i).getQuantity());
					if (orderProducts.get(i).getToppings() != null) {
						final int toppingsSize = orderProducts.get(i).getToppings().size();
						for (int j = 0; j < toppingsSize; j++) {
							values.put("order_products[" + i + "][toppings][default][" + j + "][topping_template_product_id]", ""
									+ orderProducts.get(i).getToppings().get(j).getId());
						}
					}
					if (orderProducts.get(i).getChoices() != null) {
						final int choicesSize = orderProducts.get(i).getChoices().size();
						for (int j = 0; j < choicesSize; j++) {
							values.put("order_products[" + i + "][choices][default][" + j + "][choice_template_product_id]", ""
									+ orderProducts.get(i).getChoices().get(j).getId());
						}
					}
				}
			}
		}
		return values;
	}

	/**
	 * Add shoppingcartproduct to the arraylist orderproducts if the cart does not contain this product yet. If it is already in the cart, then
	 * the quantity of the existing product is updated with the quantity of the given one.
	 * 
	 * @param shoppingCartProduct
	 */
	public void addToCart(ShoppingCartProduct shoppingCartProduct) {

		// With a null list the call does nothing; the list can be null after
		// setOrderProducts(null) or after restoring a bundle without a products entry.
		if (orderProducts != null) {

			// A match needs the same variation id and the same default toppings and choices in the
			// same order; see isProductInCart.
			final int index = isProductInCart(shoppingCartProduct);
			if (index != -1) {
				Log.i("THE CART", " CONTAINS THIS PRODUCT");
				// Merging keeps one row per distinct combination; the existing row's
				// updateQuantity receives the added product's quantity, and the added instance
				// itself is dropped.
				orderProducts.get(index).updateQuantity(shoppingCartProduct.getQuantity());
				shoppinCartDataUpdated = false;
			} else { // product is not in the cart yet. Add it to the cart arraylist
				orderProducts.add(shoppingCartProduct);
				shoppinCartDataUpdated = false;
			}
		}
	}

	/**
	 * It makes a call to the CalculateCart Rest Api to update the shoppingCartData object parameter with the multiple products on the cart
	 * 
	 * @param shoppingCartDataListener
	 */
	public void updateCart(final GetShoppingCartDataListener shoppingCartDataListener) {

		// When nothing has changed since the last successful calculation, the listener is called
		// at once with the cached data; otherwise it is called from the request's completion
		// callback.
		if (shoppinCartDataUpdated) {
			shoppingCartDataListener.onGetShoppingCartData(shoppingCartData);
		} else {
			final HashMap<String, String> params = new HashMap<String, String>();
			// Parameters are taken from the area-based getCalculateCartValues, so the lat/lng
			// variant is never used here.
			params.putAll(getCalculateCartValues());
			CalculateCartApiCall.getSingleton().makeCall(params, new BaseApiCaller.onCompletedListerner<Object>() {

				@Override
				public void onSuccess(Object result) {
					// The flag is set before the listener runs, so a listener that calls
					// updateCart again receives the cached result instead of starting another
					// request.
					shoppinCartDataUpdated = true;
					shoppingCartData = (ShoppingCartData) result;
					// Through setShoppingCartData the cart's product list is replaced by the
					// products in the server's result.
					setShoppingCartData(shoppingCartData);
					shoppingCartDataListener.onGetShoppingCartData(shoppingCartData);
				}

				@Override
				public void onFail(ApiError error) {
					// null tells the listener the calculation failed; the flag stays false, so the
					// next updateCart tries again.
					shoppingCartDataListener.onGetShoppingCartData(null);
					Log.i("FAILED", " UPDATING CART");
				}
			});
		}
	}

	/**
	 * Empties the existing list in place, so lists obtained earlier see it empty too; vendor,
	 * address ids, area and payment type are kept, unlike flushCart.
	 */
	public void clear() {
		orderProducts.clear();
		shoppingCartData = new ShoppingCartData();
		shoppinCartDataUpdated = false;
		voucherCode = "";
		orderComment = "";
	}

	/**
	 * Returns the total quantity of products in the cart
	 * 
	 * @return Returns values between 0 and N, representing the quantities that the user has in the cart
	 */
	public int getTotalQuantityOfProducts() {
		// Sums quantities across rows: rows with quantities 2 and 3 give 5, while productsCount
		// gives 2.
		int quantity = 0;
		for (ShoppingCartProduct scp : orderProducts) {
			quantity += scp.getQuantity();
		}
		return quantity;
	}

	/**
	 * Marks the cart data as outdated so the next update recalculates it
	 */
	public void invalidateShoppingcart() {
		shoppinCartDataUpdated = false;

	}

	/**
	 * Removes the product at the given position from the cart.
	 * 
	 * @param pos
	 *            Position to be removed on the list of all products
	 */

	public void removeFromCart(int pos) {
		// ArrayList.remove throws IndexOutOfBoundsException for a position outside the list, in
		// which case the flag is left unchanged.
		orderProducts.remove(pos);
		shoppinCartDataUpdated = false;
	}

	public void removeFromCart(ArrayList<Integer> positions) {
		// Products are collected first and removed afterwards, so every position refers to the
		// list as it was before any removal; removing by index inside the loop would shift later
		// positions. Example: positions [0, 2] on [A, B, C] leave [B]. Positions at or beyond the
		// size are skipped, while a negative one throws from get.
		final ArrayList<ShoppingCartProduct> toRemove = new ArrayList<ShoppingCartProduct>();
		for (int i : positions) {
			if (i < orderProducts.size()) {
				toRemove.add(orderProducts.get(i));
			}
		}
		// removeAll drops every element that equals one of the collected products under
		// ShoppingCartProduct.equals.
		orderProducts.removeAll(toRemove);
		shoppinCartDataUpdated = false;
	}

	/**
	 * Returns the orderProducts array list
	 * 
	 * @return The orderProducts array list
	 */
	public ArrayList<ShoppingCartProduct> getProductsList() {
		return orderProducts;
	}

	/**
	 * Returns the number of distinct products in the shopping cart
	 * 
	 * @return the number of products in the orderProducts arrayList
	 */
	public int productsCount() {
		// Counts rows, not units; merged products count once whatever their quantity.
		return orderProducts.size();
	}

	/**
	 * Assigns a new product list instead of clearing the old one, so a list handed out earlier
	 * keeps its products. vendor becomes null, so isVatVisible and getRegisterOrderValues need a
	 * new vendor afterwards. voucherCode, the area, mCustomerAddressId and the cache flag keep
	 * their values.
	 */
	public void flushCart() {
		vendor = null;
		orderProducts = new ArrayList<ShoppingCartProduct>();
		addressId = -1;
		paymentOrderId = -1;
		orderComment = "";
		shoppingCartData = new ShoppingCartData();
	}

	/**
	 * This method is responsible to verify if the product exists in the cart. If the product exists, the method will return the position of the
	 * product in the products array of the cart. Otherwise it will return -1.
	 * 
	 * @param newProduct
	 * @return
	 */
	public int isProductInCart(ShoppingCartProduct newProduct) {
		// Returns the first matching index scanning from 0. Half-choice and half-topping lists are
		// not compared, and a product whose toppings or choices list is null never matches
		// anything, because both helpers return false on null.
		for (int i = 0; i < orderProducts.size(); i++) {
			final ShoppingCartProduct currentProduct = orderProducts.get(i);
			if (newProduct.getProductVariationId() == currentProduct.getProductVariationId()) {
				if (doToppingsMatch(newProduct.getToppings(), currentProduct.getToppings())) {
					if (doChoicesMatch(newProduct.getChoices(), currentProduct.getChoices())) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * This methods has the responsibility of verifing if two toppings lists have the same toppings. It returns true if both lists have the same
	 * toppings id.
	 * 
	 * @param toppingsA
	 *            Toppings ArrayList
	 * @param toppingsB
	 *            Toppings ArrayList
	 * @return Boolean telling if these are the same toppings
	 */
	private boolean doToppingsMatch(ArrayList<SimpleProduct> toppingsA, ArrayList<SimpleProduct> toppingsB) {

		// if any of them has no toppings list then return false
		if (toppingsA == null || toppingsB == null) {
			// Two null lists also return false, so a product without a toppings list is never
			// merged with another.
			return false;
		} else if (toppingsA.size() == toppingsB.size()) {
			// Lists are compared position by position, so the same toppings in another order do
			// not match: ids [5, 7] against [7, 5] give false. Two empty lists match.
			final int size = toppingsA.size();
			for (int i = 0; i < size; i++) {
				if (toppingsA.get(i).getId() != toppingsB.get(i).getId()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This methods has the responsibility of verifing if two choices lists have the same choices. It returns true if both lists have the same
	 * choices id.
	 * 
	 * @param ChoiceACollection
	 *            Choices ArrayList
	 * @param ChoiceBCollection
	 *            Choices ArrayList
	 * @return Boolean telling if these are the same choices
	 */
	private boolean doChoicesMatch(ArrayList<SimpleProduct> ChoiceACollection, ArrayList<SimpleProduct> ChoiceBCollection) {
		// If the list sizes are different, then the product was ordered with different
		// choices, so return false
		if (ChoiceACollection == null || ChoiceBCollection == null) {
			// Same rules as doToppingsMatch: null on either side gives false, order matters, and
			// two empty lists match.
			return false;
		} else if (ChoiceACollection.size() == ChoiceBCollection.size()) {
			final int size = ChoiceACollection.size();
			for (int i = 0; i < size; i++) {
				if (ChoiceACollection.get(i).getId() != ChoiceBCollection.get(i).getId()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Everything goes into one Bundle written as a single parcel entry; the private
		// constructor reads it back using the same ShoppingCartTags keys. mCustomerAddressId and
		// the cache flag are not written.
		final Bundle bundle = new Bundle();
		bundle.setClassLoader(getClass().getClassLoader());
		bundle.putInt(ShoppingCartTags.ADDRESS_ID, addressId);
		bundle.putInt(ShoppingCartTags.PAYMENT_ORDER_ID, paymentOrderId);
		bundle.putString(ShoppingCartTags.PAYMENT_ORDER_TITLE, paymentOrderTitle);
		bundle.putParcelable(ShoppingCartTags.AREA, mArea);
		bundle.putParcelableArrayList(ShoppingCartTags.PRODUCTS, orderProducts);
		bundle.putString(ShoppingCartTags.VOUCHER_CODE, voucherCode);
		bundle.putParcelable(ShoppingCartTags.VENDOR, vendor);
		bundle.putString(ShoppingCartTags.COMMENTS, orderComment);
		bundle.putParcelable(ShoppingCartTags.SHOPPING_CART_DATA, shoppingCartData);
		out.writeBundle(bundle);
	}

	/**
	 * Android builds Parcelable instances through this static field, which must be named CREATOR;
	 * it delegates to the private bundle-reading constructor.
	 */
	public static final Parcelable.Creator<ShoppingCart> CREATOR = new Parcelable.Creator<ShoppingCart>() {
		@Override
		public ShoppingCart createFromParcel(Parcel in) {
			return new ShoppingCart(in);
		}

		@Override
		public ShoppingCart[] newArray(int size) {
			return new ShoppingCart[size];
		}
	};

	/**
	 * Interface method which has the responsibility of retrieving the ShoppingCartData.
	 */
	public interface GetShoppingCartDataListener {
		public void onGetShoppingCartData(ShoppingCartData shoppingCartData); // Receives the shoppingCartData, or null on failure
	}

	/**
	 * Important tags for Parcelable
	 */
	private static class ShoppingCartTags {
		/**
		 * These keys are shared by writeToParcel and the parcel constructor; changing one on only
		 * one side makes the restored field fall back to its bundle default.
		 */
		public static final String ADDRESS_ID = "address_id";
		public static final String PAYMENT_ORDER_ID = "payment_order_id";
		public static final String PAYMENT_ORDER_TITLE = "payment_order_title";

		public static final String AREA = "area";
		public static final String PRODUCTS = "products";
		public static final String VOUCHER_CODE = "voucher_code";
		public static final String VENDOR = "vendor";
		public static final String COMMENTS = "comments";
		public static final String SHOPPING_CART_DATA = "shopping_cart_data";
	}
}
