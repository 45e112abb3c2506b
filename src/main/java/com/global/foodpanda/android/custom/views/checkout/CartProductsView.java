/*
 * Keeps its own copy of the products and rebuilds every row from it on each change, including
 * setProducts, clear, edit mode, bindUnavailableProducts and removal. It then hides itself when no
 * row was made. Lines are matched back to the shared ShoppingCart by variation id only when tapped
 * or removed. The listener is the only way edits and removals reach the caller, through onSuccess
 * and onFailure.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.StringCallback;

/**
 * The cart's product lines ("2 x Name (variation)  price"). Bound to unavailable products it shows
 * only those, else the available ones. In edit mode a tap on a line hands its identifier to the
 * listener's onSuccess (to edit it), and a line's "-" removes it from the cart, reported to onFailure.
 */
public class CartProductsView extends LinearLayout {
    private final ArrayList<VendorCartProductResult> products = new ArrayList<>();
    /**
     * When true, only products whose isAvailable is false are shown. Nothing here sets it back to
     * false.
     */
    private boolean unavailable;
    private boolean editMode;
    private StringCallback listener;

    public CartProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(StringCallback value) {
        listener = value;
    }

    public void bindUnavailableProducts() {
        unavailable = true;
        bind();
    }

    /**
     * Copies the items, so later changes to the caller's collection show only after another call.
     * A null argument just clears the list.
     */
    public void setProducts(Iterable<VendorCartProductResult> values) {
        products.clear();
        if (values != null) {
            for (VendorCartProductResult product : values) {
                products.add(product);
            }
        }
        bind();
    }

    public void clear() {
        products.clear();
        bind();
    }

    /** Returns whether edit mode is on. */
    public boolean setEditMode(boolean value) {
        editMode = value;
        bind();
        return editMode;
    }

    public boolean setEditable(boolean value) {
        return setEditMode(value);
    }

    private void bind() {
        removeAllViews();
        for (final VendorCartProductResult product : products) {
            // Skips products whose availability is the opposite of the current mode. In the
            // default mode, for example, an unavailable product gets no row.
            if (product.isAvailable == unavailable) {
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            FoodPandaTextView name = new FoodPandaTextView(getContext());
            // A quantity of 2, name "Pizza" and variation "Large" gives "2 x Pizza (Large)".
            // Without a variation it gives "2 x Pizza".
            name.setText(product.quantity + " x " + product.name + (product.variationName != null ? " (" + product.variationName + ")" : ""));
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            FoodPandaTextView price = new FoodPandaTextView(getContext());
            price.setText(AppUtils.formatPrice(product.getTotalPrice()));
            row.addView(price);
            if (editMode) {
                // a tap on the line edits it (the listener gets its identifier)
                name.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cart is searched at tap time, so a line whose variation is no longer
                        // in the cart does nothing.
                        LocalShoppingCartProduct local = find(product);
                        if (local != null && listener != null) {
                            listener.onSuccess(local.getIdentifier());
                        }
                    }
                });
                Button remove = new Button(getContext());
                remove.setText("-");
                remove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(product);
                    }
                });
                row.addView(remove);
            }
            addView(row);
        }
        // GONE when no row was built, for example when every product is available but only
        // unavailable ones are shown.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    private static LocalShoppingCartProduct find(VendorCartProductResult product) {
        ShoppingCart cart = ShoppingCart.getInstance();
        LocalShoppingCartProduct match = null;
        if (cart != null) {
            for (LocalShoppingCartProduct local : cart.getProducts()) {
                // Compares variation ids with ==. The last matching cart product wins, and cart
                // products without a variation never match.
                if (local.getVariation() != null && local.getVariation().getId() == product.variationId) {
                    match = local;
                }
            }
        }
        return match;
    }

    /** Removes the line from the cart; the listener's onFailure hears of it, to calculate the cart again. */
    private void remove(VendorCartProductResult product) {
        LocalShoppingCartProduct match = find(product);
        if (match != null) {
            // Removes the product from the shared cart first, then from the local list, then
            // rebuilds. If no cart product matches, nothing changes and the listener is not
            // called.
            ShoppingCart.getInstance().removeProduct(match);
            products.remove(product);
            bind();
            if (listener != null) {
                // Runs after the rebuild, so the listener already sees the view without the
                // removed line.
                listener.onFailure(match.getIdentifier());
            }
        }
    }
}
