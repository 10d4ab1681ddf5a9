package com.ixlevia.telmelix.utils.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the remote config's category group (AppRemoteConfig.getCategoryGroup), by name,
 * with the banners it shows ("long": the long banner row of the photo grid). A category without
 * banners has an empty list.
 */
public class BannerCategory extends Category {
    @SerializedName("name")
    private String name;

    @SerializedName("banners")
    private List<Banner> banners;

    public String getName() {
        return name;
    }

    public List<Banner> getBanners() {
        if (banners == null) {
            banners = new ArrayList<>();
        }
        return banners;
    }
}
