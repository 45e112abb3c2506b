/*
 * Builds its layout in code and requests the area's vendors once; only when they arrive does it
 * attach the adapter and start filtering on typed text. Until then the list is empty and typing
 * has no effect. A tap on a result opens that vendor's screen, in the same area that was read from
 * the intent.
 */
package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.VendorsResponse;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import unnamed.ActivityIntents;
import unnamed.ApiError;
import unnamed.ResponseListener;
import unnamed.VendorSearchAdapter;
import unnamed.VendorsSearchRequest;

/**
 * Searches the vendors of the area in the extra "area": a search field over VendorSearchAdapter; a
 * tap opens the vendor.
 */
public class SearchRestaurantActivity extends FoodPandaActivity implements VendorSearchAdapter.OnVendorClickListener,
        ResponseListener<VendorsResponse> {
    /**
     * Read from the "area" extra and used both for the request and for every vendor intent, so a
     * missing extra reaches both as null.
     */
    private Area area;
    private EditText query;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        area = getIntent().getParcelableExtra("area");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setSingleLine(true);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        root.addView(query);
        root.addView(list);
        setContentView(root);
        new VendorsSearchRequest(area, this, this).send();
    }

    @Override
    public void onSuccess(VendorsResponse response) {
        // The adapter holds the full vendor list and narrows it through its filter.
        final VendorSearchAdapter adapter = new VendorSearchAdapter(response.getVendors(), this);
        list.setAdapter(adapter);
        // The watcher is attached here rather than in onCreate because the adapter it filters
        // exists only after the response.
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters with the whole current text, so clearing the field passes
                // an empty query.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onError(ApiError error) {
    }

    @Override
    public void onVendorClick(Vendor vendor, int index) {
        startActivity(ActivityIntents.vendorIntent(this, vendor, area));
    }
}
