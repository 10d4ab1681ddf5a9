package com.ixlevia.text2image.remoteconfig

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixlevia.telmelix.utils.config.RemoteConfig

/**
 * Remote config of the image-to-image styles, listed under the items key.
 */
class Image2ImageStylesRemoteConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {

    /** Parsed anew on every read, and empty when there is none. */
    val styles: List<ImageStyle>
        get() = parse("items", StyleListType()) ?: emptyList()

    private class StyleListType : TypeToken<List<ImageStyle>>()
}
