/*
 * Reads the recommendations remote config. categories comes from the "content" array, decoded by
 * whatever adapters the supplied Gson carries, and categoryOrder comes from "order". Each falls
 * back to an empty list when readValue yields null, and both are re-read on every access.
 */
package recommendations

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.RemoteConfig
import com.ixlevia.telmelix.utils.config.recommendations.RecommendationsConfigCategory
import com.google.gson.reflect.TypeToken as TypeReference

class RecommendationsConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {
    val categories: List<RecommendationsConfigCategory>
        get() = readValue("content", object : TypeReference<List<RecommendationsConfigCategory>>() {}) ?: emptyList()

    val categoryOrder: List<String>
        get() = readValue("order", object : TypeReference<List<String>>() {}) ?: emptyList()
}
