/*
 * Lambda callback receiving a changed BaseLayer, whatever its type arguments are.
 */
package app.listeners

import com.ixlevia.posters.ui.layer.BaseLayer

fun interface LayerChangeListener {
    fun onLayerChanged(layer: BaseLayer<*, *>)
}
