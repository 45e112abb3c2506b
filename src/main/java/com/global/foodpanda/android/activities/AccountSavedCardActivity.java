/*
 * Hosts one fragment that lists saved cards, built from the card list passed in the launching
 * intent.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;

import java.util.ArrayList;

import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.SavedCreditCardsFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The customer's saved cards (extra "credit_cards").
 */
public class AccountSavedCardActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only on a fresh start; after a recreation the fragment restored by the system is kept as
        // is.
        if (savedInstanceState == null) {
            // The cast is unchecked, so the extra must be an ArrayList of RecurringCreditCard;
            // when it is absent, null is passed on.
            replaceFragment(SavedCreditCardsFragment.newInstance((ArrayList<RecurringCreditCard>) getIntent().getSerializableExtra("credit_cards")), "AccountSavedCardActivity", false, R.id.fragmentContainer);
        }
    }

    /**
     * Required by the listener interface; nothing happens when a child fragment is added.
     */
    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
