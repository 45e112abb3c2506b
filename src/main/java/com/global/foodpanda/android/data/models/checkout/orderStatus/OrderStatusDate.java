/*
 * A Date paired with a time zone ID, turned into a Calendar in that zone. A missing zone falls
 * back to the device default, and a missing date leaves the Calendar at the current time.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time of an order, with the time zone it was given in.
 */
public class OrderStatusDate implements Serializable {
    @SerializedName("date")
    public Date date;
    @SerializedName("timezone")
    public String timeZone;

    public OrderStatusDate(Date date, String timeZone) {
        this.date = date;
        this.timeZone = timeZone;
    }

    public Calendar getCalendar() {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone
        // string gives GMT, not the default zone.
        Calendar calendar = Calendar.getInstance(timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault());
        // Without a date, the Calendar keeps the current moment that Calendar.getInstance gave it.
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    public Calendar toCalendar() {
        // Gives the same result as getCalendar, with a new Calendar on each call.
        return getCalendar();
    }
}
