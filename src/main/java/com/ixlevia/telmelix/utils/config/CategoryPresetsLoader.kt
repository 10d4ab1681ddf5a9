/*
 * Supplies preset name lists for a SKU as a Flow, drawing on an in-memory list per SKU, the app's
 * remote config categories, a JSON file under filesDir/presets, and an HTTP download. getPresets
 * first emits the in-memory list, or the config list when the memory list is empty. If
 * UpdateUtils.isDayElapsed reports false for the stored check time, it returns, first emitting
 * Loading and the disk file only when memory is empty. Otherwise it downloads, which rewrites the
 * disk file, stores the time and merges the names into memory. The shared instance from
 * getInstance holds the per-SKU lists, and each list is guarded by synchronized blocks.
 */
package com.ixlevia.telmelix.utils.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.Result2 as PresetsResult
import com.ixlevia.telmelix.net.await
import com.ixlevia.telmelix.utils.UpdateUtils
import app.serialization.BasicGsonHolder
import logging.Logger2 as Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

class CategoryPresetsLoader {

    /**
     * Keyed by SKU in insertion order; entries are created on first request in getPresets and
     * never removed.
     */
    private val presetCategories = LinkedHashMap<String, PresetCategory>()

    private val gson: Gson = BasicGsonHolder.gson

    /** Preset type info */
    private data class PresetCategory(
        val sku: String,
        private val lastUpdateSettingsKey: String,
        val list: MutableList<String> = ArrayList()
    ) {
        /** the key used to store the last time when presets were updated */
        val lastUpdateKey: String
            get() = lastUpdateSettingsKey + sku
    }

    /** Returns the presets from the tabs */
    private fun getCategoryPresets(presetsSKU: String): List<String> {
        val appConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        // Only categories whose idName is "editor" or "collections" are searched.
        val allPresetCategories = appConfig.tab1.categoryList.filter {
            it.idName == "editor" || it.idName == "collections"
        }
        // Matches a CategoryEditor by its own presetsSKU, or a top-level config PresetCategory
        // (not the nested type) having any collection with that SKU; the first match wins.
        val category = allPresetCategories.firstOrNull { category ->
            (category is CategoryEditor && category.presetsSKU == presetsSKU) ||
            ((category as? com.ixlevia.telmelix.utils.config.PresetCategory)?.collections?.any { it.presetsSku == presetsSKU } == true)
        }
        // For a collections category, the first collection with the SKU supplies the names; null
        // lists and no match both give an empty list.
        return when (category) {
            is CategoryEditor -> category.presets.orEmpty()
            is com.ixlevia.telmelix.utils.config.PresetCategory -> category.collections?.find { it.presetsSku == presetsSKU }?.presets.orEmpty()
            else -> emptyList()
        }
    }

    /**
     * To check if a presets update is needed.
     */
    private fun isUpdateNeeded(category: PresetCategory): Boolean {
        // The key is the prefix plus SKU, so each SKU keeps its own check time.
        val lastCheckTime = AppCore.getPreferences().getLong(category.lastUpdateKey)
        return UpdateUtils.isDayElapsed(lastCheckTime)
    }

    /**
     * Reads the file savePresetsToFile wrote and expects a top-level "presets" string array; a
     * missing file or bad JSON returns Error instead of throwing.
     */
    private fun loadLocalPresets(presetsSKU: String): PresetsResult<List<String>> {
        try {
            val presetsDir = File(AppCore.getAppContext().filesDir, "presets")
            FileInputStream(File(presetsDir, presetsSKU)).use { fileInputStream ->
                val json = gson.fromJson(InputStreamReader(fileInputStream), JsonObject::class.java)
                val presetsNames = json["presets"].asJsonArray.map { it.asString }
                return PresetsResult.Success(presetsNames)
            }
        } catch (e: Exception) {
            return PresetsResult.Error(e)
        }
    }

    private suspend fun requestPresets(sku: String): PresetsResult<List<String>> {
        val request = Request.Builder()
            .url(presetsUrlFor(sku))
            .build()

        try {
            val response = okHttpClient.newCall(request).await()

            // The response is closed to release the connection, and the error carries the HTTP
            // status message.
            if (!response.isSuccessful) {
                response.close()
                return PresetsResult.Error(Exception(response.message))
            }

            response.body!!.use { responseBody ->
                InputStreamReader(responseBody.byteStream()).use { streamReader ->
                    val json = gson.fromJson(streamReader, JsonObject::class.java)

                    // The whole response object is written to disk so loadLocalPresets can read it
                    // on later calls within the update interval.
                    savePresetsToFile(json, sku)

                    val presetsNames = json["presets"].asJsonArray.map { it.asString }

                    return PresetsResult.Success(presetsNames)
                }
            }
        } catch (e: Exception) {
            Logger.e(e)
            return PresetsResult.Error(e)
        }
    }

    private fun savePresetsToFile(json: JsonObject, configName: String) {
        try {
            val directory = File(AppCore.getAppContext().filesDir, "presets")
            // mkdir makes only this one level under filesDir; its result is ignored because the
            // directory may already exist.
            directory.mkdir()

            FileOutputStream(File(directory, configName)).use {
                it.write(json.toString().toByteArray())
            }
        } catch (e: Exception) {
            // Save failures are logged and swallowed, so the download still returns its names.
            Logger.e(e)
        }
    }

    /** Returns the names of the presets that are available for the specified category */
    suspend fun getPresets(sku: String): Flow<PresetsResult<List<String>>> = flow {
        val presetCategory = presetCategories.getOrPut(sku) {
            PresetCategory(sku, "LAST_TIME_CHECK_PRESET_CATEGORY_")
        }

        // presets from memory
        if (presetCategory.list.isNotEmpty()) {
            // A copy is taken under the lock so a later merge can't change the emitted list.
            emit(PresetsResult.Success(synchronized(presetCategory.list) { presetCategory.list.toList() }))
        } else {
            // presets from the app config
            emit(PresetsResult.Success(getCategoryPresets(sku)))
        }

        if (!isUpdateNeeded(presetCategory)) {
            if (presetCategory.list.isEmpty()) {
                emit(PresetsResult.Loading)
                emit(loadLocalPresets(sku))
            }
            return@flow
        }

        emit(PresetsResult.Loading)
        val presetsResult = requestPresets(sku)

        if (presetsResult is PresetsResult.Success) {
            // The time is stored only on success, so a failed download is retried on the next
            // call.
            AppCore.getPreferences().putLong(presetCategory.lastUpdateKey, System.currentTimeMillis())

            // Move the received presets to the end of the list without duplicates
            synchronized(presetCategory.list) {
                // Example: list [a, b, c] and received [b, d] give [a, c, b, d].
                presetCategory.list.removeAll(presetsResult.value)
                presetCategory.list.addAll(presetsResult.value)
            }
        }
        emit(presetsResult)
    }.flowOn(Dispatchers.IO)

    companion object {

        // Creates the shared instance under the lock on first use; later calls return the same
        // object.
        fun getInstance(): CategoryPresetsLoader = instance ?: synchronized(lock) {
            instance ?: CategoryPresetsLoader().also { instance = it }
        }

        private var instance: CategoryPresetsLoader? = null

        private fun presetsUrlFor(sku: String): String {
            return "${AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}presets.php?vcode=317&presetsSKU=$sku"
        }

        // One client serves every download.
        private val okHttpClient = OkHttpClient()

        private val lock = Any()
    }

}
