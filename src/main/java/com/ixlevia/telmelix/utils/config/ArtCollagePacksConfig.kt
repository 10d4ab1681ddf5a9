package com.ixlevia.telmelix.utils.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * The art collage config: the categories of poster styles, each with its style packs.
 */
class ArtCollagePacksConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {
    val categories: List<ArtCollageCategory>
        get() = parseValue("categories", object : TypeToken<List<ArtCollageCategory>>() {}) ?: emptyList()
}
