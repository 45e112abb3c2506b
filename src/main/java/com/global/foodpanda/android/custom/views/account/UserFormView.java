/*
 * A customer form that fills itself from the session's stored customer once inflated, and again on
 * each refresh. mergeParams copies the caller's params before adding the form's values, so the
 * caller's map is left unchanged.
 */
package com.global.foodpanda.android.custom.views.account;

import android.content.Context;
import android.util.AttributeSet;

import com.global.foodpanda.android.data.models.account.UserData;

import java.util.Map;
import java.util.TreeMap;

import unnamed.SessionStorage;

/** The customer's form; its values go to the server as the customer's (or an address's) fields. */
public class UserFormView extends BaseAccountView {

    public UserFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Its fields show the stored customer's values from the start. */
    @Override
    protected void onFinishInflate() {
        // super runs first so the generated fields exist before refresh writes into them.
        super.onFinishInflate();
        refresh();
    }

    public TreeMap<String, String> getFieldValues(TreeMap<String, String> into) {
        return getValues(into);
    }

    /** The given params (may be null) with this form's values added. */
    public Map<String, String> mergeParams(TreeMap<String, String> params) {
        // With null params, getValues makes a fresh map that holds only this form's values.
        return getValues(params != null ? new TreeMap<>(params) : null);
    }

    public Map<String, String> buildParams(TreeMap<String, String> params) {
        return mergeParams(params);
    }

    /** Shows the stored customer's values. */
    public void refresh() {
        UserData customer = SessionStorage.getCustomerData();
        if (customer != null) {
            // With no stored customer the fields keep whatever they already hold.
            setValues(customer.values);
        }
    }
}
