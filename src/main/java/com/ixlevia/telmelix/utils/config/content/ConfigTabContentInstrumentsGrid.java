package com.ixlevia.telmelix.utils.config.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A config tab block that shows a grid of tools.
 */
public class ConfigTabContentInstrumentsGrid extends ConfigTabContent {
    @SerializedName("instruments")
    private List<String> instruments;

    @SerializedName("rows")
    private int rows;

    @SerializedName("title")
    private String title;

    @SerializedName("titleIdName")
    private String titleIdName;

    @Override
    public ConfigTabContentInstrumentsGrid makeCopy() {
        return this;
    }

    public String getTitle(Context context) {
        return resolveTitle(context, title, titleIdName);
    }

    public List<String> getInstruments() {
        return instruments;
    }

    public int getRows() {
        return rows;
    }
}
