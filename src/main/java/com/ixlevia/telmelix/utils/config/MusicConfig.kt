package com.ixlevia.telmelix.utils.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixlevia.telmelix.data.MusicPackage

/**
 * The music config: its version and the track categories, each with its tracks.
 */
class MusicConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {
    class Category(val tracks: List<MusicPackage>)

    val version: Int
        get() = parseValue("version", object : TypeToken<Int>() {}) ?: 0

    val categories: List<Category>
        get() = parseValue("categories", object : TypeToken<List<Category>>() {}) ?: emptyList()
}
