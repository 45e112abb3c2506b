/*
 * Plain deserialized banner data, one field per JSON key of the same meaning. Any key absent from
 * the response leaves its getter returning null, and nothing here checks or builds the deep link.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Promotion banner shown on top of the vendor list; a tap opens its deep link.
 */
public class Banner implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("deep_link_query")
    private String deepLinkQuery;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeepLinkQuery() {
        return deepLinkQuery;
    }
}
