package com.zendelia.visx.sdk.util

import ads.manager.view.AdViewManager
import org.json.JSONObject

/**
 * What the SDK knows of the device, the user, the placement and the creative of one manager, kept
 * as a JSON object with one section per category.
 */
class JSONEnv {
    enum class Category(val key: String) {
        DEVICE("device"),
        USER("user"),
        PLACEMENT("placement"),
        CREATIVE("creative")
    }

    private val env = JSONObject()

    @Synchronized
    fun put(category: Category, key: String, value: Any?) {
        val section = env.optJSONObject(category.key) ?: JSONObject().also { env.put(category.key, it) }
        section.put(key, value ?: JSONObject.NULL)
    }

    /**
     * Starts the environment of a new ad call: the last ad's placement and creative values are
     * dropped, the device and user values stay.
     */
    @Synchronized
    fun refresh(manager: AdViewManager) {
        env.remove(Category.PLACEMENT.key)
        env.remove(Category.CREATIVE.key)
        put(Category.PLACEMENT, "auid", manager.adUnitId)
    }

    @Synchronized
    override fun toString(): String = env.toString()
}
