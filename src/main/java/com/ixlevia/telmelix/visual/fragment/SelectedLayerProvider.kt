package com.ixlevia.telmelix.visual.fragment

/**
 * A layered editor (a poster page) as the text options see it: names the layer selected now, so
 * the panel can tell a text layer that its edit was asked for or is over.
 */
interface SelectedLayerProvider {
    fun getSelectedLayer(): Any?
}
