/*
 * Lambda callback receiving the selected BaseLayer, whatever its type arguments are.
 */
package app.listeners

import com.ixlevia.posters.ui.layer.BaseLayer

fun interface LayerSelectionListener {
    fun onLayerSelected(layer: BaseLayer<*, *>)
}
