/*
 * Builds an EditorShapesViewModel through the activity's default factory, then hands it the
 * activity-scoped ShapeSelectionViewModel and ShapeBackgroundViewModel (the ones the shape and
 * background fragments share) before returning it.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeBackgroundViewModel
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeSelectionViewModel

class EditorShapesViewModelFactory(private val activity: ComponentActivity) : ViewModelProvider.Factory {

  private val shapeOptionsLazy = activity.viewModels<ShapeSelectionViewModel>()
  private val backgroundOptionsLazy = activity.viewModels<ShapeBackgroundViewModel>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    val model = activity.defaultViewModelProviderFactory.create(modelClass) as EditorShapesViewModel
    model.shapeOptions = shapeOptionsLazy.value
    model.backgroundOptions = backgroundOptionsLazy.value
    return model as T
  }
}
