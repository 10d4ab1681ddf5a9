package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixlevia.telmelix.utils.config.Banner;

import java.util.List;

/**
 * A config tab block that shows a row of banners.
 */
public class ConfigTabContentBanners extends ConfigTabContent {
    @SerializedName("more")
    private String more;

    @SerializedName("banners")
    private List<Banner> banners;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentBanners makeCopy() {
        return this;
    }

    public String getTitle(Context context) {
        return resolveTitle(context, title, titleIdName);
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public String getMore() {
        return more;
    }
}
