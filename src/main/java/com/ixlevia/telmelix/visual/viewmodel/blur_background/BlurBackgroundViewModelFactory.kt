/*
 * Creates BlurBackgroundViewModel through the activity's default factory and injects an
 * activity-scoped MaskSettingsViewModel, which MaskSettingsViewModelFactory builds from the launch
 * intent's extras.
 */
package com.ixlevia.telmelix.visual.viewmodel.blur_background

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModelFactory

class BlurBackgroundViewModelFactory(private val activity: ComponentActivity) : ViewModelProvider.Factory {

    /**
     * Resolved lazily on the first create call; the flag is set to true on the extras the intent
     * carries, or on a new Bundle when it has none.
     */
    private val maskSettingsLazy = activity.viewModels<MaskSettingsViewModel> {
        val bundle = (activity.intent.extras ?: Bundle()).also { it.putBoolean("IS_REMOTE_SEGMENTATION_ALLOWED_IN_INSTRUMENT", true) }
        MaskSettingsViewModelFactory(activity, bundle)

    }
    private val maskSettings: MaskSettingsViewModel by maskSettingsLazy

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast fails for any other view model class.
        val appViewModel = activity.defaultViewModelProviderFactory.create(modelClass) as BlurBackgroundViewModel
        appViewModel.maskSettingsViewModel = maskSettings
        return appViewModel as T
    }
}
