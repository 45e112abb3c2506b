package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.AccountLoggedOutFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * Log in or register (extras "screen_tag", "email").
 */
public class LoginOrRegisterActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            replaceFragment(AccountLoggedOutFragment.newInstance(getIntent().getStringExtra("screen_tag"), getIntent().getStringExtra("email"), "checkout".equals(getIntent().getStringExtra("screen_tag")), false), "LoginOrRegisterActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
