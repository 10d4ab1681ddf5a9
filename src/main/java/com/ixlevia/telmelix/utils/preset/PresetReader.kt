/*
 * Loads presets from a content Uri or a file path as a Vector of Pair. Each source is parsed first
 * as a JSON array of Pair and, if that throws, reopened and parsed as a single Pair object. Both
 * failures are logged, and an empty Vector is returned.
 */
package com.ixlevia.telmelix.utils.preset

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.OperationsManager.Pair
import logging.Logger2
import com.google.gson.reflect.TypeToken as TypeReference
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Vector

object PresetReader {
  @JvmStatic
  fun readPresetsFromUri(uri: Uri, gson: Gson): Vector<Pair> {
    val contentResolver = AppCore.getAppContext().contentResolver

    try {
      return parsePresetList(contentResolver.openInputStream(uri), gson)
    } catch (e: Exception) {
      Logger2.logException(e)
    }

    // A fresh stream is opened because the first attempt's stream has already been consumed and
    // closed by use.
    try {
      return parseSinglePreset(contentResolver.openInputStream(uri), gson)
    } catch (e: Exception) {
      Logger2.logException(e)
    }

    return Vector()
  }
  @JvmStatic
  fun readPresetsFromPath(path: String, gson: Gson): Vector<Pair> {
    try {
      return parsePresetList(FileInputStream(File(path)), gson)
    } catch (e: Exception) {
      Logger2.logException(e)
    }

    try {
      return parseSinglePreset(FileInputStream(File(path)), gson)
    } catch (e: Exception) {
      Logger2.logException(e)
    }

    return Vector()
  }

  @Throws(JsonSyntaxException::class)
  private fun parsePresetList(inputStream: InputStream?, gson: Gson): Vector<Pair> {
    val result = Vector<Pair>()

    // A null stream, which openInputStream may return, gives an empty Vector rather than an
    // exception.
    inputStream?.use {
      val preTemplateList = gson.fromJson<Vector<Pair>>(
        InputStreamReader(it), object : TypeReference<Vector<Pair>>() {}.type
      )
      result.addAll(preTemplateList)
    }

    return result
  }

  @Throws(JsonSyntaxException::class, IOException::class)
  private fun parseSinglePreset(inputStream: InputStream?, gson: Gson): Vector<Pair> {
    val result = Vector<Pair>()

    inputStream?.use {
      // Lines are joined with no separator, so line breaks inside the JSON are dropped.
      val text = BufferedReader(InputStreamReader(it)).readLines().joinToString("")
      // Anything before the first opening brace is skipped
      val presetJson = text.substring(text.indexOf("{"))
      result.add(gson.fromJson(presetJson, Pair::class.java))
    }

    return result
  }
}
