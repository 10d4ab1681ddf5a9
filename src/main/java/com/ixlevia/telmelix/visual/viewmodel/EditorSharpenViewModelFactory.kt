/*
 * Builds an EditorSharpenViewModel through the activity's default factory, then hands it the
 * activity-scoped UnsharpMaskViewModel and MaskSettingsViewModel before returning it; both are
 * resolved lazily, on the first create call.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EditorSharpenViewModelFactory(private val activity: ComponentActivity) : ViewModelProvider.Factory {

  private val optionsViewModelLazy = activity.viewModels<UnsharpMaskViewModel>()
  private val maskSettingsViewModelLazy = activity.viewModels<MaskSettingsViewModel>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // Any modelClass other than EditorSharpenViewModel fails this cast with a ClassCastException.
    val model = activity.defaultViewModelProviderFactory.create(modelClass) as EditorSharpenViewModel
    model.optionsViewModel = optionsViewModelLazy.value
    model.maskSettingsViewModel = maskSettingsViewModelLazy.value
    return model as T
  }
}
