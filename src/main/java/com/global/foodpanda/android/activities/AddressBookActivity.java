/*
 * Hosts AddressBookFragment, created by class name with the launching intent's extras as its
 * arguments.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.AddressBookFragment;
import unnamed.ContainerFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The customer's address book; the extras are the arguments of AddressBookFragment.
 */
public class AddressBookActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Skipped on recreation so the restored fragment is kept.
        if (savedInstanceState == null) {
            // Fragment.instantiate passes the extras bundle through as arguments; with no extras
            // the fragment has no arguments.
            replaceFragment(Fragment.instantiate(this, AddressBookFragment.class.getName(), getIntent().getExtras()), "AddressBookActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
