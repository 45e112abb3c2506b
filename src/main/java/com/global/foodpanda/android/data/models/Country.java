/*
 * Gson model of a country whose display name is worked out lazily from its code and cached in a
 * transient field. That field is never serialized and is computed afresh after a copy or reload.
 * Equality ignores the case of the code, and the hash upper-cases the code in a fixed locale so
 * that equal countries hash alike.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * A country of the country list (its code, name and API base url) or of the calling-code list
 * (its dial code). Countries are equal when their codes are, and sort by name.
 */
public class Country extends GsonParcelable implements Comparable<Country> {
    private String code;
    private String name;
    private String url;
    @SerializedName("dial_code")
    private String dialCode;
    @SerializedName("terms_required")
    private boolean termsRequired;
    @SerializedName("terms_checked_by_default")
    private boolean termsCheckedByDefault;
    private transient String displayName;

    /**
     * Copies every serialized field; the display name is left to be computed again.
     */
    public Country(Country other) {
        code = other.code;
        name = other.name;
        url = other.url;
        dialCode = other.dialCode;
        termsRequired = other.termsRequired;
        termsCheckedByDefault = other.termsCheckedByDefault;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDialCode() {
        return dialCode;
    }

    public boolean isTermsRequired() {
        return termsRequired;
    }

    public boolean isTermsCheckedByDefault() {
        return termsCheckedByDefault;
    }

    /** The country's name in the device language, or its given name when the code is unknown. */
    public String getDisplayName() {
        if (displayName == null) {
            // The platform gives back the code itself or an empty string when it has no name for
            // it, which the next check catches; e.g. code "DE" gives "Germany" on an English
            // device.
            displayName = code != null ? new Locale("", code).getDisplayCountry() : "";
            if (displayName.length() == 0 || displayName.equalsIgnoreCase(code)) {
                displayName = name != null ? name : "";
            }
        }
        return displayName;
    }

    @Override
    public int compareTo(Country another) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Country && code != null && code.equalsIgnoreCase(((Country) o).code);
    }

    @Override
    public int hashCode() {
        // Locale.US keeps upper-casing the same in any device language, matching equalsIgnoreCase.
        return code != null ? code.toUpperCase(Locale.US).hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final Creator<Country> CREATOR = new GsonCreator<Country>(Country.class);
}
