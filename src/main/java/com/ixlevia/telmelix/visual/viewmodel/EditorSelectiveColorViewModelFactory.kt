/*
 * Builds an EditorSelectiveColorViewModel through the activity's default factory, then hands it the
 * activity-scoped ColorCorrectionViewModel and MaskSettingsViewModel before returning it; both are
 * resolved lazily, on the first create call.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EditorSelectiveColorViewModelFactory(private val activity: ComponentActivity) : ViewModelProvider.Factory {

  private val optionsViewModelLazy = activity.viewModels<ColorCorrectionViewModel>()

  private val maskSettingsViewModelLazy = activity.viewModels<MaskSettingsViewModel>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // Any modelClass other than EditorSelectiveColorViewModel fails this cast with a ClassCastException.
    val model = activity.defaultViewModelProviderFactory.create(modelClass) as EditorSelectiveColorViewModel
    model.optionsViewModel = optionsViewModelLazy.value
    model.maskSettingsViewModel = maskSettingsViewModelLazy.value
    return model as T
  }
}
