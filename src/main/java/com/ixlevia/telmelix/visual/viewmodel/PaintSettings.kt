/*
 * Holds the selected brush id and a map from brush id to BrushSettings, with value-based equality
 * and Parcelable support. writeToParcel writes the id, the entry count and then each key/value
 * pair. CREATOR reads them back in the same order into an insertion-ordered map.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

class PaintSettings(var brushId: Int, val brushSettingsMap: MutableMap<Int, BrushSettings> = mutableMapOf()) :
  Parcelable {
  /**
   * Map equality compares entries regardless of order, so two instances match when the id and
   * every key/value pair are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PaintSettings) return false

    if (brushId != other.brushId) return false
    if (brushSettingsMap != other.brushSettingsMap) return false

    return true
  }

  override fun hashCode(): Int {
    var result = brushId
    result = 31 * result + brushSettingsMap.hashCode()
    return result
  }

  override fun toString(): String {
    return "PaintSettings(brushId=$brushId, brushSettingsMap=$brushSettingsMap)"
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Parcel.writeValue throws RuntimeException if BrushSettings is not a type it can write.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeInt(brushId)
      writeInt(brushSettingsMap.size)

      for ((key, value) in brushSettingsMap) {
        writeInt(key)
        writeValue(value)
      }
    }
  }

  companion object CREATOR : Parcelable.Creator<PaintSettings> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): PaintSettings {
      val brushId = parcel.readInt()
      val settingsCount = parcel.readInt()

      // values are stored as read, without a type check
      val brushesSettingsMap = LinkedHashMap<Int, Any?>(settingsCount)

      // Reads follow exactly the write order of key then value, repeated settingsCount times. Any
      // change to writeToParcel must be mirrored here.
      for (i in 0 until settingsCount) {
        val key = parcel.readInt()
        val value = parcel.readValue(PaintSettings::class.java.classLoader)

        brushesSettingsMap[key] = value
      }

      return PaintSettings(brushId, brushesSettingsMap as MutableMap<Int, BrushSettings>)
    }

    override fun newArray(size: Int): Array<PaintSettings?> {
      return arrayOfNulls(size)
    }
  }
}
