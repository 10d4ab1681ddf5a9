package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * A config tab block that shows a big banner.
 */
public class ConfigTabContentBig extends ConfigTabContent {
    @SerializedName("bannerUrl")
    private String bannerUrl;

    @SerializedName("pack")
    private int pack;

    @SerializedName("appPackageName")
    private String appPackageName;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentBig makeCopy() {
        return this;
    }

    public String getTitle(Context context) {
        return resolveTitle(context, title, titleIdName);
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getPack() {
        return pack;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
}
