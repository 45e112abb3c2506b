/*
 * An address form whose putParams and putValues both call getValues. Each adds this form's named
 * fields to the given map with trimmed values, overwriting entries that share a field name.
 */
package com.global.foodpanda.android.custom.views.account;

import android.content.Context;
import android.util.AttributeSet;

import java.util.TreeMap;

/** The address fields that complete the area chosen in an AddressView (street, building...). */
public class AddressFormView extends BaseAccountView {

    public AddressFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void putParams(TreeMap<String, String> params) {
        getValues(params);
    }

    public void putValues(TreeMap<String, String> params) {
        getValues(params);
    }
}
