package com.ixlevia.telmelix.utils.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The remote config's category group: its categories, each read with its banners. */
public class CategoryGroup {
    @SerializedName("categories")
    private List<BannerCategory> categories;

    public List<BannerCategory> getCategories() {
        return categories;
    }
}
