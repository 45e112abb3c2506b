/*
 * Shows an alert dialog over an otherwise empty activity and closes the activity when the dialog
 * goes away, whether through OK, back or a tap outside.
 */
package com.global.foodpanda.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.global.hellofood.android.R;

/**
 * Tells that the service is closed, with its opening time from the extra "FP opening time", or
 * that a restaurant is, with its name from the extra "FP_restaurant_name".
 */
public class FPClosedDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.NEXTGEN_RESTAURANT_CLOSED_BUTTON)
                .setMessage(getIntent().hasExtra("FP opening time") ? getIntent().getStringExtra("FP opening time")
                        : getIntent().getStringExtra("FP_restaurant_name"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Without this, the activity would stay open with nothing on screen once the
                    // dialog is gone.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }
}
