package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A config tab block that shows a list of tools with banners.
 */
public class ConfigTabContentInstrumentListWithBanners extends ConfigTabContent {
    @SerializedName("instruments")
    private List<ConfigTabContentInstrumentWithBanner> instruments;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentInstrumentListWithBanners makeCopy() {
        return this;
    }

    public String getTitle(Context context) {
        return resolveTitle(context, title, titleIdName);
    }

    public List<ConfigTabContentInstrumentWithBanner> getInstruments() {
        return instruments;
    }
}
