/*
 * Holds a video tutorial tab's content as read from JSON: a list of banners, an optional "more"
 * value, and a title that can come from a string resource. getTitle looks up the resource once,
 * caches its id, and falls back to the plain title.
 */
package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;
import android.text.TextUtils;

import com.ixlevia.telmelix.utils.config.Banner;
import com.ixlevia.telmelix.utils.ResourceUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigTabContentVideoTutorial extends ConfigTabContent {
    @SerializedName("more")
    private String more;

    @SerializedName("banners")
    private List<Banner> banners;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    private int titleResId = -1;

    @Override
    public ConfigTabContentVideoTutorial makeCopy() {
        return this;
    }

    /**
     * Only more and banners are compared, so title, titleIdName and the cached id are left out of
     * equality; hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigTabContentVideoTutorial that = (ConfigTabContentVideoTutorial) o;
        if (more != null ? !more.equals(that.more) : that.more != null) return false;
        return getBanners() != null ? getBanners().equals(that.getBanners()) : that.getBanners() == null;
    }

    @Override
    public int hashCode() {
        int result = more != null ? more.hashCode() : 0;
        result = 31 * result + (getBanners() != null ? getBanners().hashCode() : 0);
        return result;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public String getTitle(Context context) {
        // The value -1 means no lookup has been made yet. A lookup result of 0 is stored, so the
        // lookup is not tried again, and because 0 is not above 0 the plain title is returned.
        if (!TextUtils.isEmpty(titleIdName) && titleResId == -1) {
            titleResId = ResourceUtils.getResourceId(titleIdName, "string");
        }

        return titleResId > 0 ? context.getString(titleResId) : title;
    }

    public boolean hasMore() {
        return !TextUtils.isEmpty(more);
    }
}
