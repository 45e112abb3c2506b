/*
 * Lays out an order summary as the vendor name, the product list and the price lines, filled by
 * bind from the order details and the vendor's history entry. Either argument may be null; the
 * matching views then receive null instead of data.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;

/** The ordered products of an order, under the vendor's name, with the order's price lines. */
public class OrderStatusProductsView extends LinearLayout {
    private final FoodPandaTextView vendorView;
    private final CartProductsView productsView;
    private final CartTaxesView taxesView;

    public OrderStatusProductsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        vendorView = new FoodPandaTextView(context);
        productsView = new CartProductsView(context, null);
        taxesView = new CartTaxesView(context, null);
        addView(vendorView);
        addView(productsView);
        addView(taxesView);
    }

    public void bind(OrderStatusDetailsResponse details, VendorOrderHistory vendor) {
        vendorView.setText(vendor != null ? vendor.name : null);
        productsView.setProducts(details != null ? details.getOrderedProducts() : null);
        // The second argument to the taxes view is always null here.
        taxesView.bind(details != null ? details.getCartResponse() : null, null);
    }
}
