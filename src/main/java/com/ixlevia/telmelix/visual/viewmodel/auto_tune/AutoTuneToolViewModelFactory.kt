/*
 * Builds the auto-tune tool's view model through the activity's default factory, then gives it the
 * activity-scoped MaskSettingsViewModel so both work on the same mask settings.
 */
package com.ixlevia.telmelix.visual.viewmodel.auto_tune

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel

class AutoTuneToolViewModelFactory(
    private val activity: ComponentActivity
) : ViewModelProvider.Factory {

    private val maskSettingsLazy = activity.viewModels<MaskSettingsViewModel>()
    private val maskSettings: MaskSettingsViewModel by maskSettingsLazy

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only AutoTuneToolViewModel is supported, and the mask settings are assigned after
        // construction, so they cannot be used in its constructor.
        val appViewModel = activity.defaultViewModelProviderFactory.create(modelClass) as AutoTuneToolViewModel
        appViewModel.maskSettingsViewModel = maskSettings
        return appViewModel as T
    }
}
