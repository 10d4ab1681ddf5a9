package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixlevia.telmelix.utils.config.GallaTec;

import java.util.List;

/**
 * A config tab block that shows a long banner.
 */
public class ConfigTabContentLong extends ConfigTabContent {
    @SerializedName("banners")
    private List<GallaTec> banners;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentLong makeCopy() {
        return this;
    }

    public String getTitle(Context context) {
        return resolveTitle(context, title, titleIdName);
    }

    public List<GallaTec> getBanners() {
        return banners;
    }

    /** Whether one of the banners offers the subscription. */
    public boolean containsSubscription() {
        if (banners != null) {
            for (GallaTec banner : banners) {
                if (TextUtils.equals(banner.getPackageName(), "com.ixlevia.telmelix.subscription")) {
                    return true;
                }
            }
        }
        return false;
    }
}
