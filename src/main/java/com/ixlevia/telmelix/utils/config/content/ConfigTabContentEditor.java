package com.ixlevia.telmelix.utils.config.content;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A config tab block that opens the editor with a set of presets, sold under one sku.
 */
public class ConfigTabContentEditor extends ConfigTabContent {
    @SerializedName("sku")
    private String sku;

    @SerializedName("title")
    private String title;

    @SerializedName("presets")
    private List<String> presetNameList;

    @Override
    public ConfigTabContentEditor makeCopy() {
        return this;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getPresetNameList() {
        return presetNameList;
    }
}
