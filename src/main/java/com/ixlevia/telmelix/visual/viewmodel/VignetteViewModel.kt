/*
 * Tracks the vignette being edited as live settings, vignetteSettings, plus a baseline snapshot,
 * vignetteSettingsCopy, both stored in the SavedStateHandle. VignetteManager holds the actual
 * vignettes. selectVignette records the previous id and moves both settings objects to the chosen
 * vignette. createNewVignette adds a custom vignette and selects it. confirmVignetteSelection
 * rolls back: it removes a newly added vignette, or otherwise restores the baseline into the
 * manager. applyVignetteSettings writes edits of custom vignettes into the manager and makes them
 * the new baseline.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.VignetteSettings
import com.ixlevia.telmelix.utils.VignetteManager
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.visual.components.ColorPaletteView

class VignetteViewModel(savedState: SavedStateHandle) : ViewModel() {

    /**
     * A value of -1 means no previous vignette is recorded.
     */
    private var previousVignetteId: Int by SerializableValueDelegate(savedState, PreviousIdSupplier(-1), null)
    /**
     * True from createNewVignette until applyVignetteSettings or confirmVignetteSelection clears
     * it.
     */
    private var isNewVignetteAdded: Boolean by SerializableValueDelegate(savedState, NewVignetteFlagSupplier(false), null)

    private val _vignetteSettingsLiveData: MutableLiveData<VignetteSettings> by SavedStateLiveDataDelegate(savedState, VignetteSettings(-1), null)
    /**
     * This baseline is what confirmVignetteSelection restores when no vignette was newly added.
     */
    var vignetteSettingsCopy: VignetteSettings by SerializableValueDelegate(savedState, { VignetteSettings(-1) }, null)
    var vignetteSettings by MutableLiveDataDelegate(_vignetteSettingsLiveData, true)

    class NewVignetteFlagSupplier(private val value: Boolean) : () -> Boolean {
        override fun invoke(): Boolean = value
    }

    class PreviousIdSupplier(private val id: Int) : () -> Int {
        override fun invoke(): Int = id
    }

    fun createNewVignette() {
        isNewVignetteAdded = true
        // The new vignette takes the first palette color. Selecting it stores the old id in
        // previousVignetteId so the selection can fall back to it.
        val vignette = VignetteManager.getInstance().addCustomVignette(ColorPaletteView.vignetteColors[0], 0)
        selectVignette(vignette.id)
    }

    fun confirmVignetteSelection() {
        if (isNewVignetteAdded) {
            VignetteManager.getInstance().removeCustomVignette(vignetteSettings.id)
            isNewVignetteAdded = false
            // For example, if previous id 3 still exists the selection goes back to 3, and with -1
            // or a removed id it uses the manager's first vignette.
            val id =
                if (previousVignetteId != -1 && VignetteManager.getInstance().containsVignette(previousVignetteId)) previousVignetteId
                else VignetteManager.getInstance().firstVignette.id
            val vignette = VignetteManager.getInstance().getVignette(id)
            // Replaces the first three constructor fields and keeps the rest of the current
            // settings.
            vignetteSettings = vignetteSettings.copy(vignette.id, vignette.color, vignette.blendAlgorithmMode)
            vignetteSettingsCopy = vignetteSettings.copy()
        } else {
            // Writes the baseline color and blend mode back into the manager's vignette, which
            // discards unapplied edits.
            val vignette = VignetteManager.getInstance().getVignette(vignetteSettings.id)
            vignette.color = vignetteSettingsCopy.color
            vignette.blendAlgorithmMode = vignetteSettingsCopy.blendAlgorithmMode
            vignetteSettings = vignetteSettingsCopy.copy()
        }
    }

    fun getVignetteId(): Int = vignetteSettings.id

    fun observeVignetteSettings(): LiveData<VignetteSettings> = _vignetteSettingsLiveData

    fun selectVignette(id: Int) {
        // Reselecting the current vignette does nothing, so previousVignetteId is never
        // overwritten with the same id.
        if (id == vignetteSettings.id) return
        // An id the manager does not know is ignored.
        val vignette = VignetteManager.getInstance().getVignette(id) ?: return
        previousVignetteId = vignetteSettings.id
        // progressValue carries over from the baseline across vignette switches.
        vignetteSettingsCopy =
            vignetteSettingsCopy.copy(id, vignette.color, vignette.blendAlgorithmMode, vignetteSettingsCopy.progressValue)
        vignetteSettings = vignetteSettingsCopy.copy()
    }

    fun applyVignetteSettings() {
        // Only custom vignettes are updated in the manager and re-baselined. For other vignettes
        // only the new flag is cleared.
        if (VignetteManager.isCustomId(vignetteSettings.id)) {
            VignetteManager.getInstance().updateCustomVignette(
                vignetteSettings.id, vignetteSettings.color, vignetteSettings.blendAlgorithmMode)
            vignetteSettingsCopy = vignetteSettings.copy()
        }
        isNewVignetteAdded = false
    }
}
