/*
 * On inflation the view adds fields built from the country's form configuration, unless its layout
 * already has named fields. The static helpers then work on any ViewGroup through findFields,
 * which gathers every FormElementEditText with a non-null field name in depth-first child order.
 * Filling, collecting, validating, enabling and error marking all match fields by that name, so a
 * map key or error field that names no field is ignored. Several public methods are only other
 * names for one of these helpers.
 */
package com.global.foodpanda.android.custom.views.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.data.models.CustomerError;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;

import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AppConfig;

/**
 * A form of named fields (FormElementEditText), one per element of a form configuration, and the
 * static helpers that fill, collect, validate and mark the named fields found in any view tree.
 */
public class BaseAccountView extends LinearLayout {
    /**
     * Elements with these keys get no field in the additionalAddressForm view; every other key
     * gets one.
     */
    private static final List<String> AREA_KEYS = Arrays.asList("city", "district", "area", "address");

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Unless the layout holds named fields, adds one per element of the country's form: the address
     * form (all but the area picker keys) for the additionalAddressForm view, else the customer form.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        CountryLocalData data = AppConfig.getCountryData();
        // Nothing is added without country data or a configuration. A layout that declares its own
        // named fields also gets no generated ones.
        if (data == null || data.getConfiguration() == null || !findFields(this).isEmpty()) {
            return;
        }
        // Only the view's id picks the form, so any other id, or none, gets the customer form.
        boolean address = getId() == R.id.additionalAddressForm;
        FormConfiguration form = address ? data.getConfiguration().getAddressForm()
                : data.getConfiguration().getCustomerForm();
        if (form == null || form.getElements() == null) {
            return;
        }
        for (FormElement element : form.getElements()) {
            // In the customer form every element gets a field. In the address form, elements
            // "street" and "city" would give one field, for "street" only.
            if (!address || !AREA_KEYS.contains(element.getKey())) {
                FormElementEditText field = new FormElementEditText(getContext(), null);
                field.setFormElement(element);
                addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void setValues(Map<String, String> values) {
        fillFields(this, values);
    }

    public TreeMap<String, String> getValues(TreeMap<String, String> into) {
        // With null a new map is made. Either way the map is filled and returned, so a caller can
        // pass its own map to merge into.
        TreeMap<String, String> values = into != null ? into : new TreeMap<String, String>();
        collectFieldValues(this, values);
        return values;
    }

    public void reset() {
        for (FormElementEditText field : findFields(this)) {
            // Clears the text and any message but leaves each field's enabled state as it was.
            field.setText("");
            field.clearMessage();
        }
    }

    public boolean isValid() {
        return validate(this);
    }

    public static List<FormElementEditText> findFields(ViewGroup group) {
        List<FormElementEditText> fields = new ArrayList<>();
        collect(group, fields);
        return fields;
    }

    private static void collect(ViewGroup group, List<FormElementEditText> fields) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A FormElementEditText without a field name is neither collected nor searched into.
            // Any other ViewGroup is walked recursively.
            if (child instanceof FormElementEditText && ((FormElementEditText) child).getFieldName() != null) {
                fields.add((FormElementEditText) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, fields);
            }
        }
    }

    /**
     * Does a fresh findFields walk on every call and returns the first match in tree order when
     * names repeat. A null group or name gives null.
     */
    private static FormElementEditText findField(ViewGroup group, String name) {
        if (group != null && name != null) {
            for (FormElementEditText field : findFields(group)) {
                if (name.equals(field.getFieldName())) {
                    return field;
                }
            }
        }
        return null;
    }

    /** Checks every visible field (so each shows its error); true when all pass. */
    public static boolean validate(ViewGroup group) {
        boolean valid = true;
        if (group != null) {
            for (FormElementEditText field : findFields(group)) {
                // isShown is false when the field or any ancestor is not visible, so hidden fields
                // never make the form invalid.
                if (field.isShown()) {
                    // field.validate() runs before the && so every shown field is checked and
                    // shows its error even after an earlier one failed. An empty group stays
                    // valid.
                    valid = field.validate() && valid;
                }
            }
        }
        return valid;
    }

    public static boolean validateFields(ViewGroup group) {
        return validate(group);
    }

    public static boolean areFieldsValid(ViewGroup group) {
        return validate(group);
    }

    public static void fillFields(ViewGroup group, Map<String, String> values) {
        if (group != null && values != null) {
            for (FormElementEditText field : findFields(group)) {
                // containsKey means a key present with any value, null included, is written.
                // Absent keys leave the field untouched.
                if (values.containsKey(field.getFieldName())) {
                    field.setText(values.get(field.getFieldName()));
                }
            }
        }
    }

    public static void bindFields(ViewGroup group, Map<String, String> values) {
        fillFields(group, values);
    }

    /**
     * Has the same name as the Map overload, but marks errors instead of filling values and never
     * moves the focus.
     */
    public static void bindFields(ViewGroup group, List<CustomerError> errors) {
        showFieldErrors(group, errors);
    }

    public static void fillForm(AddressFormView form, Map<String, String> values) {
        fillFields(form, values);
    }

    public static void fillFieldsFromBundle(ViewGroup group, Bundle args) {
        if (group != null && args != null) {
            for (FormElementEditText field : findFields(group)) {
                // A key that is absent or not a String gives null, which leaves that field as it
                // is.
                if (args.getString(field.getFieldName()) != null) {
                    field.setText(args.getString(field.getFieldName()));
                }
            }
        }
    }

    public static void collectFieldValues(ViewGroup group, Map<String, String> into) {
        if (group != null && into != null) {
            for (FormElementEditText field : findFields(group)) {
                into.put(field.getFieldName(), field.getText().toString().trim());
            }
        }
    }

    public static void collectFields(ViewGroup group, Map<String, String> into) {
        collectFieldValues(group, into);
    }

    /** Locks the named field (readOnly) or opens it for editing. */
    public static void configureField(ViewGroup group, String name, boolean readOnly, FragmentActivity activity) {
        FormElementEditText field = findField(group, name);
        if (field != null) {
            // readOnly true disables the field. An unknown name changes nothing.
            field.setEnabled(!readOnly);
        }
    }

    /** Enables or disables every field; the keyboard is hidden when editing ends. */
    public static void setEditable(ViewGroup group, boolean editable, FragmentActivity activity) {
        if (group == null) {
            return;
        }
        for (FormElementEditText field : findFields(group)) {
            field.setEnabled(editable);
        }
        // The keyboard is hidden only when disabling and only when an activity is given, using the
        // group's window token.
        if (!editable && activity != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(group.getWindowToken(), 0);
        }
    }

    /** Errors keyed by field name. */
    public static void showErrors(ViewGroup group, Map<String, String> errors) {
        if (errors != null) {
            // Keys that name no field are skipped, and fields not named keep whatever error they
            // already show.
            for (Map.Entry<String, String> error : errors.entrySet()) {
                FormElementEditText field = findField(group, error.getKey());
                if (field != null) {
                    field.setCustomError(error.getValue());
                }
            }
        }
    }

    public static void showErrors(ViewGroup group, List<CustomerError> errors) {
        showFieldErrors(group, errors);
    }

    public static void showFieldErrors(ViewGroup group, List<CustomerError> errors) {
        showCustomerErrors(group, errors, false);
    }

    /** Marks the fields the errors name; with focusFirst the first marked field takes the focus. */
    public static void showCustomerErrors(ViewGroup group, List<CustomerError> errors, boolean focusFirst) {
        if (errors == null) {
            return;
        }
        for (CustomerError error : errors) {
            // An error whose field matches nothing is dropped and does not use up the focus.
            FormElementEditText field = findField(group, error.getField());
            if (field != null) {
                field.setCustomError(error.getMessage());
                if (focusFirst) {
                    field.requestFocus();
                    // Clearing the local flag lets only the first matched field take focus. Errors
                    // for "email" (no field), then "phone", then "name" focus "phone".
                    focusFirst = false;
                }
            }
        }
    }
}
