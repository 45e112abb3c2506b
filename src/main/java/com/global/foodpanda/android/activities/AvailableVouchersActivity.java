/*
 * Hosts VoucherListFragment for one vendor and the voucher already chosen, both read from the
 * launching intent.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import com.global.foodpanda.android.data.models.PushVoucher;

import unnamed.VoucherListFragment;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

/**
 * The vouchers the customer can use with a vendor (extras "SELECTED_VOUCHER", "VENDOR_ID").
 */
public class AvailableVouchersActivity extends FoodPandaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            // A missing "VENDOR_ID" becomes 0 and a missing "SELECTED_VOUCHER" becomes null; the
            // fragment receives them as they are.
            replaceFragment(VoucherListFragment.newInstance((PushVoucher) getIntent().getParcelableExtra("SELECTED_VOUCHER"), getIntent().getIntExtra("VENDOR_ID", 0)), "AvailableVouchersActivity", false, R.id.fragmentContainer);
        }
    }
}
