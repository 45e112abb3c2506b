/*
 * Keeps one ShoppingCartManager, created lazily by getSingleton, that owns the current
 * ShoppingCart and, through it, the vendor being visited. addToCart puts a product in the cart,
 * reports it to AdX tracking and refreshes Urban Airship push tags through updateUATags. The
 * startShopingCartActivity overloads and startClosedShopingCartActivity pick a cart screen from
 * whether the cart holds products, and pass area id, coordinates and comment to it as extras.
 */
package com.global.hellofood.android.utils;

import android.content.Context;
import android.content.Intent;

import com.global.hellofood.android.ClosedShoppingCartActivity_SG;
import com.global.hellofood.android.R;
import com.global.hellofood.android.ShoppingCartActivity_SG;
import com.global.hellofood.android.ShoppingCartNoProductsActivity;
import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.urbanairship.push.PushManager;

import java.util.Set;

import pt.rocket.framework.Constants;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.Vendor;

public class ShoppingCartManager {
	
	/**
	 * setShoppingCart can replace this object, and the vendor accessors read and write through it,
	 * so they always act on whichever cart is current.
	 */
	private ShoppingCart shoppingCart;
	
	public static final int INVALID_ADDRESS_ID = -1;
	
	/**
	 * Singleton
	 */
    private static ShoppingCartManager singleton = null;
    
    public Vendor getVisitingVendor(){
    	return shoppingCart.getVendor();
    }
    
    public void setVisitingVendor(Vendor visitingVendor) {
    	shoppingCart.setVendor(visitingVendor);
    }
    
	private ShoppingCartManager() {
        shoppingCart = new ShoppingCart();
    }

	public ShoppingCart getShoppingCart(){
		return shoppingCart;
	}
	
	public void setShoppingCart(ShoppingCart shoppingCart){
		this.shoppingCart = shoppingCart;
	}
	
	/**
	 * If the cart is null the product is not added, but it is still tracked and the tags are still
	 * updated.
	 */
	public void addToCart(Context context, ShoppingCartProduct product) {
		if (shoppingCart != null) {
			shoppingCart.addToCart(product);
		}
		// A variation id of -1 sends the literal text "null" as the SKU; otherwise the id goes as
		// text.
		String sku = "null";
		if (product.getProductVariationId() != -1) {
			sku = product.getProductVariationId() + "";
		}
		// Tracked value is unit price times quantity, e.g. price 2.5 and quantity 3 give 7.5, sent
		// as "7.5".
		double productValue = product.getProductVariationPrice() * product.getQuantity();

		AdXTrackingManager.addToCart(context, context.getString(R.string.adx_add_to_cart),
				 productValue + "" ,sku);
		updateUATags();
	}
	
	/**
	 * Replaces the "user_status=started" tag with "user_status=potential" and re-sends the tags
	 * only when the old tag was present; other tags are left untouched.
	 */
	public void updateUATags() {
		//update the tags
		String initialStatusTag = "user_status=started";
		Set<String> tags = PushManager.shared().getTags();
		boolean removed = tags.remove(initialStatusTag);
		if(removed) {
			initialStatusTag = "user_status=potential";
			tags.add(initialStatusTag);
			PushManager.shared().setTags(tags);
		}
		// Sums each product's variation price without its quantity, e.g. products priced 3.0 and
		// 4.5 give 7.5 whatever their quantities, and sends the total only when the products list
		// is non-null.
		double price = 0;
		if(getShoppingCart().getProductsList()!=null) {
			for (ShoppingCartProduct product : getShoppingCart().getProductsList()) {
				price += product.getProductVariationPrice();
		    }
		    UATags.updateUATagPrice(price);
		}
	}
	
	/**
	 * Uses the cart area's coordinates and passes -1 as the area id, so no area extra is added.
	 */
	public void startShopingCartActivity(Context context) {
		double latitude = shoppingCart.getArea().getLatitude();
		double longitude = shoppingCart.getArea().getLongitude();
		startShopingCartActivity(context, -1, latitude, longitude);
	}
	
	public void startShopingCartActivity(Context context, int areaId, double latitude, double longitude) {
		startShopingCartActivity(context, areaId, latitude, longitude, "", false);
	}

	public void startShopingCartActivity(Context context, int areaId, double latitude, double longitude, String customerComment, boolean isFromOrders) {
		Intent shoppingCartIntent;
		// A cart with products opens the main cart screen; an empty cart opens the no-products
		// screen with NO_HISTORY so it is not kept in the back stack.
		if(shoppingCart.getProductsList().size()>0) {
			shoppingCartIntent = new Intent(context, ShoppingCartActivity_SG.class);
			if(areaId != -1){
				shoppingCartIntent.putExtra(Constants.BUNDLE_AREA_ID, areaId);
			}
		} else {
			shoppingCartIntent = new Intent(context, ShoppingCartNoProductsActivity.class);
			shoppingCartIntent.setFlags(shoppingCartIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		// NEW_TASK is added in both cases, which Android requires when the context passed in is
		// not an Activity.
		shoppingCartIntent.setFlags(shoppingCartIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		shoppingCartIntent.putExtra(Constants.BUNDLE_CUSTOMER_COMMENT, customerComment);
		shoppingCartIntent.putExtra(Constants.BUNDLE_LAT_TAG, latitude);
		shoppingCartIntent.putExtra(Constants.BUNDLE_LONG_TAG, longitude);
		shoppingCartIntent.putExtra("from_orders",isFromOrders);
		context.startActivity(shoppingCartIntent);
	}

	/**
	 * Same screen choice and extras as the six-argument startShopingCartActivity, but opens the
	 * closed-cart screen and sends no "from_orders" extra.
	 */
	public void startClosedShopingCartActivity(Context context, int areaId, double latitude, double longitude, String customerComment) {
		Intent shoppingCartIntent;
		if(shoppingCart.getProductsList().size()>0) {
			shoppingCartIntent = new Intent(context, ClosedShoppingCartActivity_SG.class);
			if(areaId != -1){
				shoppingCartIntent.putExtra(Constants.BUNDLE_AREA_ID, areaId);
			}
		} else {
			shoppingCartIntent = new Intent(context, ShoppingCartNoProductsActivity.class);
			shoppingCartIntent.setFlags(shoppingCartIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		shoppingCartIntent.setFlags(shoppingCartIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		shoppingCartIntent.putExtra(Constants.BUNDLE_CUSTOMER_COMMENT, customerComment);
		shoppingCartIntent.putExtra(Constants.BUNDLE_LAT_TAG, latitude);
		shoppingCartIntent.putExtra(Constants.BUNDLE_LONG_TAG, longitude);
		context.startActivity(shoppingCartIntent);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static ShoppingCartManager getSingleton() {
        if (singleton == null) {
            singleton = new ShoppingCartManager();
        }
        
        return singleton;
    }
}
