package com.ixlevia.text2image.remoteconfig

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.RemoteConfig
import com.google.gson.reflect.TypeToken

/**
 * Remote config of the text-to-image styles or backgrounds, listed under the items key.
 */
class Text2ImageRemoteConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {

    /** Parsed anew on every read, and empty when there is none. */
    val styles: List<Text2ImageStyle>
        get() = parse("items", StyleListType()) ?: emptyList()

    private class StyleListType : TypeToken<List<Text2ImageStyle>>()
}
