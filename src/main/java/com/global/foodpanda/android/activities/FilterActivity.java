/*
 * Hosts VendorFilterFragment, which takes no arguments; nothing is passed on from the launching
 * intent.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.VendorFilterFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The vendor list's sort and filters, kept in VendorFilterHandler.
 */
public class FilterActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only on first creation, so a recreated screen keeps the restored fragment.
        if (savedInstanceState == null) {
            replaceFragment(new VendorFilterFragment(), "FilterActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
