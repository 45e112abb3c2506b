package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.WebPaymentFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The hosted card payment page of an order (extras "cost", "order_code", "external_url").
 */
public class CardPaymentActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            replaceFragment(Fragment.instantiate(this, WebPaymentFragment.class.getName(), getIntent().getExtras()), "CardPaymentActivity", false, R.id.fragmentContainer);
        }
    }

    public void showProgress() {
        onLoadingStarted(true, R.string.NEXTGEN_LOADING);
    }

    public void hideProgress() {
        onLoadingFinished(true, R.string.NEXTGEN_LOADING);
    }

    public void onPaymentCompleted() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
