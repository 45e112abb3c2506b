/*
 * Holds a menu's categories and decides from its opening and closing times whether the menu is
 * served now. isAvailable uses minutes to turn both times into minutes since midnight, takes the
 * current time in the vendor's zone the same way, and compares them. getCategories returns an
 * empty list instead of null.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.Countable;

/**
 * A vendor's menu, served between its opening and closing time ("HH:mm", vendor time).
 */
public class Menu implements Serializable, Countable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String title;
    @SerializedName("opening_time")
    private String openingTime;
    @SerializedName("closing_time")
    private String closingTime;
    @SerializedName("menu_categories")
    private ArrayList<MenuCategory> categories;

    public int getId() {
        return id;
    }

    @Override
    public int getCount() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<MenuCategory> getCategories() {
        return categories != null ? categories : new ArrayList<MenuCategory>();
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * True when the menu has no hours, or the time now in the given zone is within them (hours
     * past midnight, e.g. 18:00-02:00, wrap around).
     */
    public boolean isAvailable(String timeZoneId) {
        if (openingTime == null || closingTime == null) {
            return true;
        }
        // A null zone id falls back to the device's default time zone.
        Calendar now = Calendar.getInstance(timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault());
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int open = minutes(openingTime);
        int close = minutes(closingTime);
        // E.g. 18:00-02:00 gives open 1080 and close 120; at 01:00 minute is 60, below close, so
        // the menu is available. Equal times give an empty window, so the menu is never available.
        return open <= close ? minute >= open && minute < close : minute >= open || minute < close;
    }

    static int minutes(String time) {
        String[] parts = time.split(":");
        // "9:05" gives 545, and spaces around either part are trimmed; a string without a colon,
        // or with non-digits, throws.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
