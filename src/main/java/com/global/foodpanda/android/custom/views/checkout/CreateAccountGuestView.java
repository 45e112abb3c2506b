/*
 * A single button. bind stores the checkout response and the hosting fragment, and a click starts
 * the login-or-register screen from that fragment. The customer's "email" attribute is added as an
 * extra when the response carries attributes. Clicks do nothing before bind, or once the fragment
 * has no activity.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.hellofood.android.R;

import unnamed.ActivityIntents;

/** Offers a guest who just ordered to log in or register, with the order's email filled in. */
public class CreateAccountGuestView extends LinearLayout implements View.OnClickListener {
    private final FoodPandaButton button;
    private CheckoutResponse response;
    private Fragment host;

    public CreateAccountGuestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new FoodPandaButton(context, null);
        button.setCustomText(R.string.NEXTGEN_LOGIN_OR_REGISTER);
        button.setOnClickListener(this);
        addView(button);
    }

    /**
     * Can be called again to replace both values; nothing is read until the next click.
     */
    public void bind(CheckoutResponse checkoutResponse, Fragment fragment, String screenKey) {
        response = checkoutResponse;
        host = fragment;
    }

    public void init(CheckoutResponse checkoutResponse, Fragment fragment, String screenKey) {
        bind(checkoutResponse, fragment, screenKey);
    }

    @Override
    public void onClick(View v) {
        if (host != null && host.getActivity() != null) {
            Intent intent = ActivityIntents.loginOrRegisterIntent(host.getActivity());
            if (response != null && response.customer != null && response.customer.attributes != null) {
                // Only the "email" entry of the customer's attributes is passed on, under the
                // extra key "email".
                intent.putExtra("email", response.customer.attributes.get("email"));
            }
            host.startActivity(intent);
        }
    }
}
