package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One block of a remote config's tab (a grid of tools, a banner list, preset collections, ...).
 * The "type" field names the block's subtype and is kept in the object when it is read.
 */
public abstract class ConfigTabContent {
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    /** The string resource named titleIdName when there is one, else the literal title. */
    static String resolveTitle(Context context, String title, String titleIdName) {
        int resId = TextUtils.isEmpty(titleIdName) ? 0 : context.getResources().getIdentifier(titleIdName, "string", context.getPackageName());
        return resId > 0 ? context.getString(resId) : title;
    }

    /** A copy that the screens may change without touching the loaded config. */
    public abstract ConfigTabContent makeCopy();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigTabContent that = (ConfigTabContent) o;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }
}
