package com.ixlevia.posters.utils

import app.serialization.FullGsonHolder
import com.google.gson.Gson

/**
 * The Gson that reads and writes poster styles, their items and animations.
 */
object AnimationJsonHelper {

    @JvmStatic
    fun getGson(): Gson = FullGsonHolder.gson
}
