/*
 * Remote config that exposes the style list stored under items, or an empty list when
 * getTypedValue yields null.
 */
package app.welnevel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.RemoteConfig
import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle
import com.google.gson.reflect.TypeToken as TypeReference

class PixStyleConfig(
    gson: Gson,
    jsonObject: JsonObject
) : RemoteConfig(gson, jsonObject) {
    val styles: List<WelneVelStyle>
        get() = getTypedValue("items", PixStyleListType()) ?: emptyList()

    /**
     * Type token for the generic style list.
     */
    class PixStyleListType : TypeReference<List<WelneVelStyle>>()
}
