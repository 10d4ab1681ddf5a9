/*
 * Keeps a set of preset names added during use, which can be read back as one comma-separated
 * string, and sends analytics events through AppCore.logEventPairs with "id" and "status" pairs.
 */
package com.ixlevia.telmelix.utils.preset

import com.ixlevia.telmelix.core.AppCore
import logging.Logger2

object PresetLogger {
  /**
   * A set, so re-adding a name has no effect; mutableSetOf keeps insertion order, so
   * joinPresetNames gives "a,b" for adds a, b, a.
   */
  private val presetNames = mutableSetOf<String>()

  @JvmStatic
  fun addPreset(presetName: String) {
    // Empty names are ignored and never appear in the joined string.
    if (presetName.isEmpty()) {
      return
    }
    Logger2.logDebug("Preset added: name=$presetName")
    presetNames += presetName
  }

  @JvmStatic
  fun clearPresets() {
    Logger2.logDebug("PresetStats cleared")
    presetNames.clear()
  }

  @JvmStatic
  fun joinPresetNames(): String {
    return presetNames.joinToString(",")
  }

  @JvmStatic
  fun logEditorEvent(placeTag: String, presetName: String) {
    AppCore.logEventPairs(placeTag, arrayOf("id", presetName, "status", "editor"))
  }

  @JvmStatic
  fun logOpenedEvent(placeTag: String, presetName: String) {
    AppCore.logEventPairs(placeTag, arrayOf("id", presetName, "status", "opened"))
  }

  @JvmStatic
  fun logPushCancelled(presetName: String) {
    // Push events always use the fixed tag, unlike the place-tagged events above.
    AppCore.logEventPairs("PushPreset_v2", arrayOf("id", presetName, "status", "cancelled"))
  }

  @JvmStatic
  fun logPushReceived(presetName: String) {
    AppCore.logEventPairs("PushPreset_v2", arrayOf("id", presetName, "status", "received"))
  }

  @JvmStatic
  fun logSavedEvent(placeTag: String, presetName: String) {
    AppCore.logEventPairs(placeTag, arrayOf("id", presetName, "status", "saved"))
  }
}
