package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * A config tab block that shows a row of tags.
 */
public class ConfigTabContentTags extends ConfigTabContent {
    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentTags makeCopy() {
        return this;
    }

    public String getTitle(Context context) {
        return resolveTitle(context, title, titleIdName);
    }
}
