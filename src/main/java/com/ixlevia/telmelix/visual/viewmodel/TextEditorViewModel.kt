/*
 * Keeps a map from text ids to preset names in the SavedStateHandle. Each mutation is followed by
 * a reassignment of the property so the change is stored.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import java.io.Serializable
import java.util.HashMap
import java.util.UUID

class TextEditorViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Serializable so the map can be put in saved state.
     */
    data class TextIdToPreset(val id: UUID, val presetName: String) : Serializable {
    }

    /**
     * Starts as an empty map when the saved state has no entry.
     */
    var textIdToPresetMap: HashMap<UUID, TextIdToPreset> by SerializableValueDelegate(
        savedStateHandle,
        PresetMapSupplier(hashMapOf()),
        null
    )
        private set

    fun addPreset(id: UUID, presetName: String) {
        // A blank preset name is ignored and leaves any existing entry for this id unchanged.
        if (presetName.isEmpty()) return

        textIdToPresetMap[id] = TextIdToPreset(id, presetName)
        // Reassigning writes the changed map back to the saved state
        textIdToPresetMap = textIdToPresetMap
    }

    fun clearPresets() {
        textIdToPresetMap.clear()
        textIdToPresetMap = textIdToPresetMap
    }

    /**
     * Returns the same map instance on every call rather than a fresh one.
     */
    class PresetMapSupplier(private val presetMap: HashMap<UUID, TextIdToPreset>) :
        () -> HashMap<UUID, TextIdToPreset> {
        override fun invoke(): HashMap<UUID, TextIdToPreset> {
            return presetMap
        }
    }
}
