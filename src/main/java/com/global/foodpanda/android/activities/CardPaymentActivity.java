/*
 * Picks one of three payment fragments on first creation, then acts as their host: showProgress
 * and hideProgress toggle the loading overlay, and onPaymentCompleted finishes with RESULT_OK.
 * Saved cards are fetched only for a logged-in customer who is not paying as a guest. Both the
 * request's success and its failure end in showCards, which falls back to the card form when there
 * are no cards.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import unnamed.ApiError;
import unnamed.AppConfig;
import unnamed.ContainerFragment;
import unnamed.CreditCardFragment;
import unnamed.RecurringCardsRequest;
import unnamed.ResponseListener;
import unnamed.SavedCardsFragment;
import unnamed.WebPaymentFragment;

import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The card payment of an order (extras "cost", "order_code", "external_url", "guest_id",
 * "guest_email"): the hosted payment page when there is an external URL, else the customer's saved
 * cards when there are any, else the card form.
 */
public class CardPaymentActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            // An external URL takes precedence over every other case; the web fragment gets all
            // the extras as its arguments.
            if (getIntent().getStringExtra("external_url") != null) {
                replaceFragment(Fragment.instantiate(this, WebPaymentFragment.class.getName(), getIntent().getExtras()), "CardPaymentActivity", false, R.id.fragmentContainer);
            } else if (getIntent().getStringExtra("guest_email") != null || !AppConfig.isLoggedIn()) {
                showCards(null);
            } else {
                // An error is handled like an empty list, so the customer can still pay with a new
                // card.
                new RecurringCardsRequest(new ResponseListener<ArrayList<RecurringCreditCard>>() {
                    @Override
                    public void onSuccess(ArrayList<RecurringCreditCard> cards) {
                        showCards(cards);
                    }

                    @Override
                    public void onError(ApiError error) {
                        showCards(null);
                    }
                }, this).send();
            }
        }
    }

    private void showCards(ArrayList<RecurringCreditCard> cards) {
        double cost = getIntent().getDoubleExtra("cost", 0);
        String order = getIntent().getStringExtra("order_code");
        // Example: a null or empty list gives CreditCardFragment with the guest id (0 if missing)
        // and the guest e-mail; a list of two cards gives SavedCardsFragment with those cards, the
        // cost and the order code.
        Fragment fragment = cards == null || cards.isEmpty()
                ? CreditCardFragment.newInstance(cost, order, getIntent().getIntExtra("guest_id", 0), getIntent().getStringExtra("guest_email"))
                : SavedCardsFragment.newInstance(cards, cost, order);
        replaceFragment(fragment, "CardPaymentActivity", false, R.id.fragmentContainer);
    }

    public void showProgress() {
        // Pair each call with hideProgress, which passes the same flag and string.
        onLoadingStarted(true, R.string.NEXTGEN_LOADING);
    }

    public void hideProgress() {
        onLoadingFinished(true, R.string.NEXTGEN_LOADING);
    }

    public void onPaymentCompleted() {
        // Returns the launching intent as the result data, so the caller gets back its own extras,
        // such as "order_code".
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
