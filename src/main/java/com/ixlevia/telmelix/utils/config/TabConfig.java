package com.ixlevia.telmelix.utils.config;

import com.google.gson.annotations.SerializedName;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContent;

import java.util.List;

/**
 * One tab of the start screen's remote config: its blocks, and the categories of its tools.
 */
public class TabConfig {
    @SerializedName("id")
    private int id;

    @SerializedName("content")
    private List<ConfigTabContent> contentList;

    @SerializedName("categories")
    private List<Category> categoryList;

    public int getId() {
        return id;
    }

    public List<ConfigTabContent> getContentList() {
        return contentList;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }
}
