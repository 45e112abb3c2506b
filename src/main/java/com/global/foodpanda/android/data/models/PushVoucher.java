/*
 * A voucher record that can be parcelled, or turned into a JSON string with a new Gson for
 * storage; deserialize is the reverse. The code doubles as the voucher id. Expiry is held as epoch
 * milliseconds, and zero or less means no expiry.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A voucher offered to the user (by push or from the voucher list), kept per country; its code
 * is its id.
 */
public class PushVoucher extends GsonParcelable {
    @SerializedName("country_code")
    private String countryCode;
    private String code;
    private String type;
    @SerializedName("expiry_date")
    private long expiryDate;
    private String text;
    @SerializedName("device_models")
    private List<String> deviceModels;

    /** expiryDate in milliseconds since the epoch, 0 for none. */
    public PushVoucher(String countryCode, String code, String type, long expiryDate, String text) {
        this.countryCode = countryCode;
        this.code = code;
        this.type = type;
        this.expiryDate = expiryDate;
        this.text = text;
    }

    public static PushVoucher deserialize(String json) {
        // Only a null argument is turned into null here. Malformed JSON makes Gson throw instead
        // of returning a value.
        return json == null ? null : new Gson().fromJson(json, PushVoucher.class);
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public String getVoucherId() {
        return code;
    }

    public String getCode() {
        return code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getText() {
        return text;
    }

    public Date getExpiryDate() {
        // A timestamp of zero or less gives null, so a voucher without expiry has no date. Each
        // call builds a new Date, so changing the returned Date does not touch the voucher.
        return expiryDate > 0 ? new Date(expiryDate) : null;
    }

    public Date getExpirationDate() {
        return getExpiryDate();
    }

    public List<String> getDeviceModels() {
        return deviceModels;
    }

    public void setDeviceModels(List<String> deviceModels) {
        // The constructor leaves deviceModels null; it gets a value from JSON or from this setter.
        this.deviceModels = deviceModels;
    }

    public static final Creator<PushVoucher> CREATOR = new GsonCreator<PushVoucher>(PushVoucher.class);
}
