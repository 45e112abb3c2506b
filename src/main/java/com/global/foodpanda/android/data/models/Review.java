/*
 * A parcelable review whose public fields Gson fills. The JSON key customer_name becomes name and
 * title becomes commentTitle, while date, rating and comment use their own names.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A customer's review of a vendor.
 */
public class Review extends GsonParcelable {
    @SerializedName("customer_name")
    public String name;
    public Date date;
    public float rating;
    public String comment;
    @SerializedName("title")
    public String commentTitle;

    public static final Creator<Review> CREATOR = new GsonCreator<Review>(Review.class);
}
