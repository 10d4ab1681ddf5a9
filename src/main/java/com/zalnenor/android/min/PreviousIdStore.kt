/*
 * Stores a config response in two places: id, token and timestamp live in memory in atomic fields,
 * while previousId is written to shared preferences. accept records a response, and get rebuilds
 * one from the current fields and the stored preference.
 */
package com.zalnenor.android.min

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.wx.LegbAD

internal class PreviousIdStore(@JvmField var prefs: SharedPreferences) : Consumer2<ConfigResponse>, Provider2<ConfigResponse> {
    @JvmField val id: AtomicReference<String>
    @JvmField val token: AtomicReference<String>
    @JvmField val timestamp: AtomicLong

    init {
        val defaultConfig = ConfigResponse()
        id = AtomicReference(defaultConfig.id)
        token = AtomicReference(defaultConfig.token)
        timestamp = AtomicLong(defaultConfig.timestamp)
    }

    override fun accept(item: ConfigResponse) {
        prefs.edit().putString("previousId", item.previousId).apply()
        id.set(item.id)
        token.set(item.token)
        timestamp.set(item.timestamp)
    }

    override fun get(): ConfigResponse {
        val defaultResponse = ConfigResponse()
        val idValue = id.get()
        val previousId = prefs.getString(LegbAD.krEBSc, defaultResponse.previousId)
        val timestampValue = timestamp.get()
        val tokenValue = token.get()
        return ConfigResponse(timestampValue, idValue, previousId, tokenValue)
    }

    /**
     * Wipes every key in prefs, not only previousId, and leaves the in-memory id, token and
     * timestamp as they were, so get still returns them.
     */
    fun clear() {
        val editor = prefs.edit()
        editor.clear().apply()
    }
}
