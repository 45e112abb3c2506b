/*
 * Copies the link's query string into extras on the home intent, then starts home and closes
 * itself, without showing a screen of its own.
 */
package com.global.foodpanda.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import unnamed.ActivityIntents;

/**
 * Opens an app link (a banner's "push?…", a reset e-mail's "reset_password?…"): home, with the link's
 * query parameters as extras, so that its "initial_page" names the page, its "password_reset_token"
 * the reset.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        Intent home = ActivityIntents.homeIntent(this);
        if (link != null) {
            // Each parameter becomes one extra: a numeric value is put as an int, any other value
            // as a string. Example: "?initial_page=3&x=ab" gives the int 3 and the string "ab".
            for (String name : link.getQueryParameterNames()) {
                String value = link.getQueryParameter(name);
                // The reset token stays a string even when it is all digits, because HomeActivity
                // reads it with getStringExtra, which would return null for an int extra.
                if ("password_reset_token".equals(name)) {
                    home.putExtra(name, value);
                    continue;
                }
                try {
                    // Integer.parseInt throws on null, empty, non-numeric or out-of-range values,
                    // and those values fall back to the string branch.
                    home.putExtra(name, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    home.putExtra(name, value);
                }
            }
        }
        // Without link data, home opens with no added extras.
        startActivity(home);
        finish();
    }
}
