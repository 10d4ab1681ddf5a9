/*
 * Feeds each shape list emitted by a flow into ShapesSimpleFragmentViewModel, replacing its
 * shapesList.
 */
package com.ixlevia.telmelix.visual.viewmodel.shapes

import com.ixlevia.telmelix.data.Miniature
import kotlinx.coroutines.flow.FlowCollector
import java.util.Vector

internal class ShapesSimpleCollector(private val viewModel: ShapesSimpleFragmentViewModel): FlowCollector<Vector<Miniature>> {
    override suspend fun emit(value: Vector<Miniature>) {
        collectVectors(value)
    }

    /**
     * Assigns the vector as is, so the newest emission always wins.
     */
    suspend fun collectVectors(vector: Vector<Miniature>) {
        viewModel.shapesList = vector
    }
}
