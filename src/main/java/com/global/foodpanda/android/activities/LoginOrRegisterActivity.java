/*
 * Picks one of three account fragments from a short code in the launching intent and hosts it;
 * "screen_tag" is passed to whichever fragment is chosen.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.AccountLoggedOutFragment;
import unnamed.LoginFragment2;
import unnamed.RegisterFragment2;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * Log in or register (extras "screen_tag", "email"): the extra "s" picks the login ("l") or the
 * registration ("r") form, without it the choice of AccountLoggedOutFragment is shown.
 */
public class LoginOrRegisterActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            String screenTag = getIntent().getStringExtra("screen_tag");
            String action = getIntent().getStringExtra("s");
            // Example: "s" = "l" gives the login form with the "email" extra; "r" gives
            // registration, which gets no e-mail; any other value, or none, gives
            // AccountLoggedOutFragment, whose third argument is true only when the screen tag is
            // exactly "checkout". The constant comes first in each comparison, so a null extra
            // falls through.
            replaceFragment("l".equals(action) ? LoginFragment2.newInstance(screenTag, getIntent().getStringExtra("email"))
                    : "r".equals(action) ? RegisterFragment2.newInstance(screenTag)
                    : AccountLoggedOutFragment.newInstance(screenTag, getIntent().getStringExtra("email"), "checkout".equals(screenTag), false),
                    "LoginOrRegisterActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
