package com.ixlevia.telmelix.utils.config.content;

import com.google.gson.annotations.SerializedName;

/**
 * A config tab block that shows a section title.
 */
public class ConfigTabContentTitle extends ConfigTabContent {
    @SerializedName("more")
    private String more;

    @SerializedName("moreAsUrl")
    private boolean moreAsUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentTitle makeCopy() {
        return this;
    }

    public String getMore() {
        return more;
    }

    public boolean isMoreAsUrl() {
        return moreAsUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleIdName() {
        return titleIdName;
    }
}
