/*
 * A read-only key and value pair filled by Gson from JSON fields of the same names; both are null
 * when absent.
 */
package com.global.foodpanda.android.data.models;

/**
 * One server translation: a text key and its text in the requested language.
 */
public class TranslationItem {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
