/*
 * Shows PleaseLoginVoucherDialog over this activity; the dialog calls back onLoginContinue, which
 * opens the login-or-register screen and closes this one.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;

import unnamed.ActivityIntents;
import unnamed.PleaseLoginVoucherDialog;

/**
 * Asks the customer to log in to use a voucher; "continue" opens login or registration.
 */
public class VoucherLoginPromptActivity extends FoodPandaActivity implements PleaseLoginVoucherDialog.LoginPromptListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the system restores the dialog fragment and showing
        // another would stack a second copy.
        if (savedInstanceState == null) {
            showDialogFragment(new PleaseLoginVoucherDialog(), "login_prompt");
        }
    }

    @Override
    public void onLoginContinue() {
        startActivity(ActivityIntents.loginOrRegisterIntent(this));
        // Finishing removes the prompt, so back from the login screen does not return to it.
        finish();
    }
}
