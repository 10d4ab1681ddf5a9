/*
 * Wraps the parsed config JSON and returns its categories array as typed ObveLioCategory
 * objects.
 */
package app.obvelio.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.RemoteConfig
import com.google.gson.reflect.TypeToken as TypeReference

class ObveLioCategories(gson: Gson, jsonObject: JsonObject) : RemoteConfig(gson, jsonObject) {

    /**
     * When parseValue returns null, callers get an empty list instead.
     */
    fun getCategories(): List<ObveLioCategory> =
        parseValue("categories", object : TypeReference<List<ObveLioCategory>>() {}) ?: emptyList()
}
