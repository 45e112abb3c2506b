/*
 * Hosts HelpDetailFragment without setting any arguments; this activity reads none of the intent's
 * extras itself.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.HelpDetailFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * Shows one help page (extras "title" and "text"), or the terms when "terms-and-conditions" is set.
 */
public class HelpDetailActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Skipped on recreation so the restored fragment stays.
        if (savedInstanceState == null) {
            replaceFragment(new HelpDetailFragment(), "HelpDetailActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
