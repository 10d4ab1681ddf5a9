package recommendations

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.RemoteConfig
import com.ixlevia.telmelix.utils.config.recommendations.RecommendationsConfigCategory
import com.google.gson.reflect.TypeToken as TypeReference

class RecommendationsConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {
    fun getCategories(): List<RecommendationsConfigCategory> =
        readValue("content", object : TypeReference<List<RecommendationsConfigCategory>>() {}) ?: emptyList()

    fun getOrder(): List<String> =
        readValue("order", object : TypeReference<List<String>>() {}) ?: emptyList()
}
