package com.ixlevia.telmelix.utils.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "collections" category of a config tab: preset collections, each a sku with its preset
 * names.
 */
public class PresetCategory extends Category {
    @SerializedName("collections")
    private List<PresetsCollection> collections;

    public List<PresetsCollection> getCollections() {
        return collections;
    }
}
