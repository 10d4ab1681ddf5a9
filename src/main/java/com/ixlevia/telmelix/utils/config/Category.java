package com.ixlevia.telmelix.utils.config;

import com.google.gson.annotations.SerializedName;

/**
 * A category of a config tab, named by its id name ("editor", "collections", ...).
 */
public class Category {
    @SerializedName("idName")
    private String idName;

    public String getIdName() {
        return idName;
    }
}
