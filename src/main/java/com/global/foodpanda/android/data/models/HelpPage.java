/*
 * A read-only page record filled by Gson: title, HTML content, and the file name from the JSON key
 * file_name. There are no setters, so the values come only from deserialization.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * A help page (CMS page) of the country, with its HTML content.
 */
public class HelpPage {
    private String title;
    private String content;
    @SerializedName("file_name")
    private String fileName;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getFileName() {
        return fileName;
    }
}
