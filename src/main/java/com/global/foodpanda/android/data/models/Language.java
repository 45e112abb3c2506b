/*
 * A parcelable language entry whose identity is its code string. equals and hashCode use only
 * code, so two entries with different names or ids but the same code are equal. An entry with a
 * null code is equal to no entry.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;

/**
 * A language of the country; its code is language and country, e.g. "en_GB". Languages are equal
 * when their codes are.
 */
public class Language extends GsonParcelable {
    private String code;
    private String name;
    private int id;

    public Language(String code, String name, int id) {
        this.code = code;
        this.name = name;
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /** "en" of "en_GB". */
    public String getLanguageCode() {
        // split returns the whole code when it has no underscore, so "en" stays "en".
        return code == null ? null : code.split("_")[0];
    }

    /** "GB" of "en_GB", "" when the code names no country. */
    public static String getCountryCode(String code) {
        // Static and null-safe: a null code gives index -1 and so the empty string. Only the text
        // after the first underscore is returned, e.g. "sr_Latn_RS" gives "Latn_RS".
        int index = code == null ? -1 : code.indexOf('_');
        return index < 0 ? "" : code.substring(index + 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && code != null && code.equals(((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final Creator<Language> CREATOR = new GsonCreator<Language>(Language.class);
}
