/*
 * Supplies the preset names listed for a preset SKU as a flow of Result2 values, taking them from
 * memory or from a JSON file cached on disk first, then refreshing from the server at most once a
 * day. getPresets drives everything: it reads the in-memory category, falls back to
 * readCachedPresets, and, if isUpdateNeeded allows, calls requestPresets. requestPresets rewrites
 * the cache file through cachePresets, and getPresets then merges the fetched names into the
 * in-memory list. savePresets writes the same file shape, a JSON object with a "presets" string
 * array, so readCachedPresets can read it later.
 */
package com.ixlevia.telmelix.utils.preset

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.Result2
import com.ixlevia.telmelix.net.await
import com.ixlevia.telmelix.utils.UpdateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class PresetsCategoryLoader(private val gson: Gson) {
  companion object PresetsUrls {
    /**
     * Per-SKU state: list is the in-memory copy of preset names, filled only by successful network
     * fetches in getPresets.
     */
    private data class PresetsCategory(
      val sku: String,
      val list: MutableList<String> = mutableListOf()
    ) {
      /**
       * Each SKU gets its own preference key, so refresh timing is tracked separately per
       * category.
       */
      val lastUpdateKey: String
        get() = "LAST_TIME_PRESETS_CATEGORY_UPDATE$sku"
    }

    private fun buildPresetsUrl(presetsSku: String): String {
      val builder = Uri.parse(AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url))
          .buildUpon()
          .appendPath("presets.php")
          .appendQueryParameter("vcode", AppCore.getAppVersion().toString())
          .appendQueryParameter("presetsSKU", presetsSku)

      // The elapsed-minutes parameter is sent only when a positive first-start time is stored; for
      // example, a start 90 minutes ago gives 5,400,000 ms / 60,000 = 90.
      val firstStartTimeMillis = AppCore.getPreferences().getLong("APP_FIRST_START_TIME")
      if (firstStartTimeMillis > 0) {
        builder.appendQueryParameter(
          "firstStartLapseMinutes",
          ((System.currentTimeMillis() - firstStartTimeMillis) / 60_000).toString()
        )
      }

      return builder.toString()
    }
  }

  /**
   * Keyed by SKU; entries are created lazily in getPresets and are never removed here, so
   * in-memory lists last as long as this loader.
   */
  private val presetsCategories = LinkedHashMap<String, PresetsCategory>()
  private val httpClient = OkHttpClient()

  private fun isUpdateNeeded(presetsCategory: PresetsCategory): Boolean {
    val lastUpdateTime = AppCore.getPreferences().getLong(presetsCategory.lastUpdateKey)
    // The stored time is only written after a successful fetch, so a failed request leaves the
    // check true and the next collection retries.
    return UpdateUtils.isDayElapsed(lastUpdateTime)
  }

  private fun readCachedPresets(presetsSku: String): Result2<List<String>> {
    return try {
      // Any failure, such as a missing file, bad JSON or no "presets" array, comes back as
      // Result2.Error instead of throwing; the return inside use still closes the stream.
      FileInputStream(File(File(AppCore.getAppContext().filesDir, "presets"), presetsSku)).use {
        val jsonObject = this.gson.fromJson(InputStreamReader(it), JsonObject::class.java)

        val presets = jsonObject.get("presets").asJsonArray.mapTo(mutableListOf()) { it.asString }
        return Result2.Success(presets)
      }
    } catch (e: Exception) {
      Result2.Error(e)
    }
  }

  private suspend fun requestPresets(presetsSku: String): Result2<List<String>> {
    return try {
      val request = Request.Builder()
          .url(PresetsUrls.buildPresetsUrl(presetsSku))
          .build()

      val response = httpClient.newCall(request).await()
      // A response with no body counts as an empty success and writes no cache file.
      val inputStream = response.body?.byteStream() ?: return Result2.Success(emptyList())
      val jsonObject = inputStream.use {
        InputStreamReader(it).use {
          return@use this.gson.fromJson(it, JsonObject::class.java)
        }
      }
      cachePresets(jsonObject, presetsSku)

      val presets = jsonObject.get("presets").asJsonArray.mapTo(mutableListOf()) { it.asString }
      Result2.Success(presets)
    } catch (e: Exception) {
      Logger2.logError(e)
      Result2.Error(e)
    }
  }

  /**
   * Write errors are only logged, so a fetched result is still returned when the disk copy cannot
   * be saved.
   */
  private fun cachePresets(jsonObject: JsonObject, presetsSku: String) {
    try {
      val presetsDir = File(AppCore.getAppContext().filesDir, "presets")
      presetsDir.mkdir()
      val file = File(presetsDir, presetsSku)
      file.outputStream().use {
        it.write(jsonObject.toString().toByteArray())
      }
    } catch (e: Exception) {
      Logger2.logError(e)
    }
  }

  suspend fun getPresets(presetsSku: String): Flow<Result2<List<String>>> = flow {
    val presetsCategory = presetsCategories.getOrPut(presetsSku) { PresetsCategory(presetsSku) }
    // A non-empty memory list is emitted directly, with no Loading state and no disk read.
    if (presetsCategory.list.isNotEmpty()) {
      emit(Result2.Success(presetsCategory.list))
    } else {
      emit(Result2.Loading)
      emit(readCachedPresets(presetsSku))
    }

    // Within a day of the last successful fetch, collection ends after the local result.
    if (!isUpdateNeeded(presetsCategory)) {
      return@flow
    }
    emit(Result2.Loading)
    val result = requestPresets(presetsSku)
    if (result is Result2.Success) {
      AppCore.getPreferences().putLong(presetsCategory.lastUpdateKey, System.currentTimeMillis())
      // removeAll then addAll moves fetched names to the end without duplicating them, and names
      // absent from the response stay: [a,b,c] with [b,d] becomes [a,c,b,d].
      presetsCategory.list.removeAll(result.value)
      presetsCategory.list.addAll(result.value)
    }
    emit(result)
  }.flowOn(Dispatchers.IO)

  /**
   * Without force, an existing cache file is kept as it is and only a missing one is created.
   */
  fun savePresets(presetsSku: String, presetList: List<String>, force: Boolean = false) {
    try {
      val presetsDir = File(AppCore.getAppContext().filesDir, "presets")
      presetsDir.mkdir()
      val file = File(presetsDir, presetsSku)
      if (force || !file.exists()) {
        val jsonObject = JsonObject()
        jsonObject.add("presets", gson.toJsonTree(presetList))
        file.outputStream().use {
          it.write(jsonObject.toString().toByteArray())
        }
      }
    } catch (e: Exception) {
      Logger2.logError(e)
    }
  }
}
