/*
 * Starts collecting the repository's simple templates flow as soon as the view model is built, so
 * shapesList follows each emission.
 */
package com.ixlevia.telmelix.visual.viewmodel.shapes

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ShapesSimpleFragmentViewModel(savedState: SavedStateHandle) : BaseShapesViewModel(savedState) {
    init {
        // Collection runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            collageTemplateRepository.simpleTemplatesFlow.collect(ShapesSimpleCollector(this@ShapesSimpleFragmentViewModel))
        }
    }
}
