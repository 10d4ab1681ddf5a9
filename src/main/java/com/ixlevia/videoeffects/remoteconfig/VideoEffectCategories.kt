package com.ixlevia.videoeffects.remoteconfig

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixlevia.telmelix.utils.config.RemoteConfig

/**
 * The video effects config: the categories of video effect packs, each with the ids of its packs
 * in the order they are shown.
 */
class VideoEffectCategories(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {

    fun getCategories(): List<Category> =
        parseValue("categories", object : TypeToken<List<Category>>() {}) ?: emptyList()

    data class Category(
        val sku: String = "",
        val name: String = "",
        val packs: List<Int> = emptyList()
    )
}
