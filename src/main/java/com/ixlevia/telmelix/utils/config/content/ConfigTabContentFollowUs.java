package com.ixlevia.telmelix.utils.config.content;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A config tab block that shows the social network links.
 */
public class ConfigTabContentFollowUs extends ConfigTabContent {
    @SerializedName("title")
    private String title;

    /** The social networks, each key a network's name. */
    @SerializedName("content")
    private JsonObject content;

    @Override
    public ConfigTabContentFollowUs makeCopy() {
        return this;
    }

    public String getTitle() {
        return title;
    }

    public JsonObject getContent() {
        return content;
    }
}
