/*
 * Hosts the login form, created with the screen tag "login" and no e-mail; this class does not
 * read the "TITLE" extra.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.LoginFragment2;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The login form, finishing with RESULT_OK once logged in; the extra "TITLE" is the title string id.
 */
public class UserLoginActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only on first creation, so the restored form is kept after a recreation.
        if (savedInstanceState == null) {
            replaceFragment(LoginFragment2.newInstance("login", null), "UserLoginActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
