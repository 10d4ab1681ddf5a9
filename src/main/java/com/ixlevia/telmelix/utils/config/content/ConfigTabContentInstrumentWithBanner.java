package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * A config tab block that shows one tool with its banner.
 */
public class ConfigTabContentInstrumentWithBanner extends ConfigTabContent {
    @SerializedName("instrument")
    private String instrument;

    @SerializedName("instrumentCategoryId")
    private Integer instrumentCategoryId;

    @SerializedName("instrumentCategorySku")
    private String instrumentCategorySku;

    @SerializedName("bannerUrl")
    private String bannerUrl;

    @SerializedName("instrumentTitle")
    private String instrumentTitle;

    @SerializedName("instrumentTitleIdName")
    private String instrumentTitleIdName;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentInstrumentWithBanner makeCopy() {
        return this;
    }

    public String getTitle(Context context) {
        return resolveTitle(context, title, titleIdName);
    }

    /** The tool's title from the config, or null to use the tool's own name. */
    public String getInstrumentTitle(Context context) {
        return resolveTitle(context, instrumentTitle, instrumentTitleIdName);
    }

    public String getInstrument() {
        return instrument;
    }

    public Integer getInstrumentCategoryId() {
        return instrumentCategoryId;
    }

    public String getInstrumentCategorySku() {
        return instrumentCategorySku;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
