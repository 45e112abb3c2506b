/*
 * Hosts OrderStatusFragment, created by class name, with all the launching intent's extras passed
 * unchanged as its arguments.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.OrderStatusFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The status of one order; the extras are the arguments of OrderStatusFragment.
 */
public class OrderStatusActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Skipped on recreation so the fragment restored by the system is kept.
        if (savedInstanceState == null) {
            replaceFragment(Fragment.instantiate(this, OrderStatusFragment.class.getName(), getIntent().getExtras()), "OrderStatusActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
