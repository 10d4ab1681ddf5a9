/*
 * Builds SolteRiaViewModel through the activity's default factory, then fills in three
 * activity-scoped view models before returning it. Each of the three is fetched lazily from the
 * activity's own store on first use, so the new instance shares them with the activity rather than
 * getting its own copies.
 */
package com.ixlevia.telmelix.visual.viewmodel.replace_background

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModelFactory
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel

class SolteRiaViewModelFactory(
    private val activity: ComponentActivity
) : ViewModelProvider.Factory {
    private val baseViewModel by activity.viewModels<PresetDownloadViewModel>()
    private val pixabayViewModel by activity.viewModels<SolteRiaPixabayViewModel>()
    /**
     * factoryProducer only runs if this view model is not yet in the activity store; missing
     * intent extras become an empty Bundle, and the segmentation flag is always set to true.
     */
    private val maskSettingsViewModel by activity.viewModels<MaskSettingsViewModel>(
        factoryProducer = {
            val extras = activity.intent.extras ?: Bundle()
            extras.putBoolean("IS_REMOTE_SEGMENTATION_ALLOWED_IN_INSTRUMENT", true)
            MaskSettingsViewModelFactory(activity, extras)
        }
    )

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This factory only serves SolteRiaViewModel: any other class fails the cast
        // below.
        return activity.defaultViewModelProviderFactory.create(modelClass).apply {
            (this as SolteRiaViewModel).let {
                // Reading the delegates here is what creates or looks up the shared instances.
                it.presetViewModel = baseViewModel
                it.pixabayViewModel = this@SolteRiaViewModelFactory.pixabayViewModel
                it.maskSettingsViewModel = this@SolteRiaViewModelFactory.maskSettingsViewModel
            }
        }
    }
}
