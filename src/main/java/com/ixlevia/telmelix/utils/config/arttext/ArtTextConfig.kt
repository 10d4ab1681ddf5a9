package com.ixlevia.telmelix.utils.config.arttext

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.PackagesStore
import com.ixlevia.telmelix.utils.config.RemoteConfig

class ArtTextConfig(gson: Gson, jsonObject: JsonObject) : RemoteConfig(gson, jsonObject) {

    fun getEnabledStyleIds(): IntArray {
        val list = getList("") ?: emptyList()
        return list
            .filter { PackagesStore.isPosterPack(it!!) }
            .toIntArray()
    }
}
