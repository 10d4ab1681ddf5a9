/*
 * Builds an EditorHSLViewModel through the activity's default factory, then hands it the
 * activity-scoped OptionsHSLViewModel and MaskSettingsViewModel before returning it; both are
 * resolved lazily, on the first create call.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EditorHSLViewModelFactory(private val activity: ComponentActivity) : ViewModelProvider.Factory {

  private val optionsHSLViewModelLazy = activity.viewModels<OptionsHSLViewModel>()
  private val optionsHSLViewModel get() = optionsHSLViewModelLazy.value

  private val maskSettingsViewModelLazy = activity.viewModels<MaskSettingsViewModel>()
  private val maskSettingsViewModel get() = maskSettingsViewModelLazy.value

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // Any modelClass other than EditorHSLViewModel fails this cast with a ClassCastException.
    val model = activity.defaultViewModelProviderFactory.create(modelClass) as EditorHSLViewModel
    model.optionsViewModel = optionsHSLViewModel
    model.maskSettingsViewModel = maskSettingsViewModel
    return model as T
  }
}
