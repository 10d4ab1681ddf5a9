package com.ixlevia.telmelix.utils.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixlevia.telmelix.data.Tag

/**
 * The tags config: the tags that group the packs in the store.
 */
class TagsConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {
    fun getTags(): List<Tag> = parseValue("tags", object : TypeToken<List<Tag>>() {}) ?: emptyList()
}
