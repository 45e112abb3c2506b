/*
 * Hosts ProductOptionsFragment, created by class name with the launching intent's extras as its
 * arguments; this class sets no result itself.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.ContainerFragment;
import unnamed.ProductOptionsFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * A product's variation, options and quantity; answers RESULT_OK with the product for the cart.
 */
public class ProductDetailsActivity extends FoodPandaActivity implements ContainerFragment.ChildFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only on a fresh start; a recreated screen keeps the restored fragment.
        if (savedInstanceState == null) {
            replaceFragment(Fragment.instantiate(this, ProductOptionsFragment.class.getName(), getIntent().getExtras()), "ProductDetailsActivity", false, R.id.fragmentContainer);
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }
}
