/*
 * Holds a list of miniatures and the id of the selected shape for subclasses, with both vars read
 * and written through delegates over shapesLiveData and shapeStream.
 */
package com.ixlevia.telmelix.visual.viewmodel.shapes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.repository.CollageTemplateRepository
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

import java.util.Vector

abstract class BaseShapesViewModel(savedState: SavedStateHandle) : ViewModel() {

    protected val collageTemplateRepository = CollageTemplateRepository()

    val shapesLiveData = MutableLiveData<Vector<Miniature>>()
    var shapesList: Vector<Miniature> by MutableLiveDataDelegate(shapesLiveData, true)

    val shapeStream: MutableLiveData<Int> by SavedStateLiveDataDelegate(savedState, -1, null)
    var shape: Int? by MutableLiveDataDelegate(shapeStream, true)

    fun selectShapeById(id: Int) {
        val selected = shapesList.find { it.model?.id == id }
        // An id is kept only if some miniature's model has it. A missing id or a null model clears
        // it, so selecting 7 from a list without 7 leaves shape at -1.
        if (selected != null) shape = id else clearShape()
    }

    fun clearShape() {
        // -1 stands for "no shape selected".
        shape = -1
    }

    companion object
}
