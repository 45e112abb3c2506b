/*
 * Describes one customer form field and finds the selected country's field by its key. findByKey
 * walks from AppConfig's country data through its configuration and form configuration down to the
 * element list, and returns null if any link in that chain is missing. Names are matched ignoring
 * case, so "Mobile_Number" finds "mobile_number", and the first match wins if keys repeat. find
 * just calls findByKey; getKey and getName return the same field, and so do getLabel and getTitle.
 */
package com.global.foodpanda.android.data.models.configuration;

import com.global.foodpanda.android.data.models.CountryLocalData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import unnamed.AppConfig;

/**
 * A field of the customer form: its key (e.g. "mobile_number"), label, whether it is required and
 * the regex its value must match.
 */
public class FormElement implements Serializable {
    private String name;
    private String label;
    private boolean required;
    @SerializedName("validation_regex")
    private String validationRegex;

    /** The element of the selected country's form with this key, or null. */
    public static FormElement findByKey(String key) {
        CountryLocalData data = AppConfig.getCountryData();
        if (data != null && data.getConfiguration() != null && data.getConfiguration().getFormConfiguration() != null
                && data.getConfiguration().getFormConfiguration().getElements() != null) {
            for (FormElement element : data.getConfiguration().getFormConfiguration().getElements()) {
                // Elements without a name are skipped, never matched.
                if (element.name != null && element.name.equalsIgnoreCase(key)) {
                    return element;
                }
            }
        }
        return null;
    }

    public static FormElement find(String key) {
        return findByKey(key);
    }

    public String getKey() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }

    public String getValidationRegex() {
        return validationRegex;
    }
}
