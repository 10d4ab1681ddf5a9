/*
 * Builds an EditorRadialBlurViewModel through the activity's default factory, then hands it the
 * activity-scoped RadialBlurViewModel and MaskSettingsViewModel before returning it; both are
 * resolved lazily, on the first create call.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EditorRadialBlurViewModelFactory(private val activity: ComponentActivity) : ViewModelProvider.Factory {

  private val optionsHolderLazy = activity.viewModels<RadialBlurViewModel>()
  private val maskSettingsViewModelLazy = activity.viewModels<MaskSettingsViewModel>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // Any modelClass other than EditorRadialBlurViewModel fails this cast with a ClassCastException.
    val model = activity.defaultViewModelProviderFactory.create(modelClass) as EditorRadialBlurViewModel
    model.optionsHolder = optionsHolderLazy.value
    model.maskSettingsViewModel = maskSettingsViewModelLazy.value
    return model as T
  }
}
