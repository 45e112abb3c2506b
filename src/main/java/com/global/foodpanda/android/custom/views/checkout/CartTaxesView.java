/*
 * Keeps the last cart response and rebuilds all lines from it whenever the response or either
 * visibility flag changes; with no response the view is empty. Deductions are passed to addLine as
 * negative amounts so they print with a leading minus. These are the discount, each positive
 * voucher and the redeemed credits.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import unnamed.AppUtils;
import unnamed.Translator;

/** The cart's price lines: subtotal, discount, vouchers, delivery and service fees, service tax, credits used, and the total. */
public class CartTaxesView extends LinearLayout {
    /**
     * Both flags start true. Changing one before any response arrives only rebuilds an empty view.
     */
    private boolean coinsDiscountVisible = true;
    private boolean totalLineVisible = true;
    private ShoppingCartResponse cart;

    public CartTaxesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setIsCoinsDiscountVisible(boolean visible) {
        coinsDiscountVisible = visible;
        bind();
    }

    public void setIsTotalLineVisible(boolean visible) {
        totalLineVisible = visible;
        bind();
    }

    public void bind(ShoppingCartResponse response, Vendor vendor) {
        cart = response;
        bind();
    }

    public void setCartData(ShoppingCartResponse response, Vendor vendor) {
        bind(response, vendor);
    }

    public void updateTaxes(ShoppingCartResponse response, Vendor vendor) {
        bind(response, vendor);
    }

    private void bind() {
        removeAllViews();
        if (cart == null) {
            return;
        }
        // The subtotal line is always shown, even at zero.
        addLine(R.string.NEXTGEN_YOUR_ORDER, cart.subtotal);
        if (cart.discount > 0) {
            addLine(R.string.NEXTGEN_HAS_DISCOUNT, -cart.discount);
        }
        if (cart.vouchers != null) {
            for (Voucher voucher : cart.vouchers) {
                // Each voucher with a positive amount gets its own line; zero or negative amounts
                // are skipped.
                if (voucher.amount > 0) {
                    addLine(R.string.NEXTGEN_VOUCHER, -voucher.amount);
                }
            }
        }
        // A delivery fee is shown whenever present, including 0, while the service fee needs to be
        // above 0.
        if (cart.deliveryFee != null) {
            addLine(R.string.NEXTGEN_DELIVERY_FEE, cart.deliveryFee);
        }
        if (cart.serviceFee != null && cart.serviceFee > 0) {
            addLine(R.string.NEXTGEN_SERVICE_FEE, cart.serviceFee);
        }
        if (cart.serviceTax > 0) {
            addLine(R.string.NEXTGEN_SERVICE_TAX, cart.serviceTax);
        }
        if (coinsDiscountVisible && cart.creditsRedeemed > 0) {
            addLine(R.string.NEXTGEN_FOODPANDA_CREDITS, -cart.creditsRedeemed);
        }
        if (totalLineVisible) {
            FoodPandaTextView total = new FoodPandaTextView(getContext());
            // The total comes from payableAmount, not from adding up the lines shown above it.
            total.setFormattedText(R.string.NEXTGEN_YOUR_TOTAL_WITH_PARAMETER, AppUtils.formatPrice(cart.payableAmount));
            addView(total);
        }
    }

    private void addLine(int labelId, double amount) {
        LinearLayout line = new LinearLayout(getContext());
        FoodPandaTextView label = new FoodPandaTextView(getContext());
        label.setCustomText(labelId);
        line.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        FoodPandaTextView value = new FoodPandaTextView(getContext());
        // formatPrice shows a negative price as 0: a deduction is its amount with a minus
        value.setText(amount < 0 ? "-" + AppUtils.formatPrice(-amount) : AppUtils.formatPrice(amount));
        line.addView(value);
        addView(line);
    }
}
