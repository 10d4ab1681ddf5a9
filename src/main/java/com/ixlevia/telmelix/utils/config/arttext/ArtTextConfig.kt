package com.ixlevia.telmelix.utils.config.arttext

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
import com.ixlevia.telmelix.utils.config.RemoteConfig

class ArtTextConfig(gson: Gson, jsonObject: JsonObject) : RemoteConfig(gson, jsonObject) {

    fun getEnabledStyleIds(): IntArray {
        val list = getIntList("")
        return list
            .filter { TelmeLixPackCatalog.isPosterPack(it) }
            .toIntArray()
    }
}
