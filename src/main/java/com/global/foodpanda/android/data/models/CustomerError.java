/*
 * Holds one form error reported by the server as a field name and its message, readable through
 * the two getters, with no setters.
 */
package com.global.foodpanda.android.data.models;

/**
 * One field error of a customer or address form, as the server lists them under "items".
 */
public class CustomerError {
    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
