/*
 * Holds one weekday's opening and closing times as strings read by Gson, and joins them for
 * display.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Opening hours of one week day, e.g. day "Monday", 10:00 to 22:00.
 */
public class VendorOpening implements Serializable {
    @SerializedName("weekday")
    public String day;
    @SerializedName("opening_time")
    public String openingTime;
    @SerializedName("closing_time")
    public String closingTime;

    public String getHoursText() {
        // Joins the times without parsing them, e.g. 10:00 and 22:00 give "10:00 - 22:00"; a
        // missing time shows as "null".
        return openingTime + " - " + closingTime;
    }
}
