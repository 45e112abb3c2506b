/*
 * Hosts PhoneVerificationFragment, created by class name with the launching intent's extras passed
 * through as its arguments.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.PhoneVerificationFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The customer's phone verification, on its own.
 */
public class SmsVerificationActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only on a fresh creation, so a recreated screen keeps the restored fragment.
        if (savedInstanceState == null) {
            replaceFragment(Fragment.instantiate(this, PhoneVerificationFragment.class.getName(), getIntent().getExtras()), "SmsVerificationActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
