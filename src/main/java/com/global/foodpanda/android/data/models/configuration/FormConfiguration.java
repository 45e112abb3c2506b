/*
 * Holds the customer form's field list as deserialized; elements is null when the data has none.
 */
package com.global.foodpanda.android.data.models.configuration;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The fields of the country's customer form, in display order.
 */
public class FormConfiguration implements Serializable {
    private ArrayList<FormElement> elements;

    public ArrayList<FormElement> getElements() {
        return elements;
    }
}
