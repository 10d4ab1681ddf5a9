package com.ixlevia.posters.ui.layer

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Flattens a run of page layers into one picture, so that while one layer animates the layers
 * below and above it are drawn as a single bitmap each frame instead of one by one.
 */
class LayerCompositor {

    private var layers: List<BaseLayer<*, *>> = emptyList()
    private var picture: Bitmap? = null

    fun clear() {
        picture?.recycle()
        picture = null
        layers = emptyList()
    }

    /**
     * Draws [layers] in order onto a new [width] x [height] picture, over [fillColor] when given.
     */
    fun flatten(layers: List<BaseLayer<*, *>>, width: Int, height: Int, fillColor: Int? = null) {
        this.layers = layers.toList()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        fillColor?.let { canvas.drawColor(it) }
        this.layers.forEach { it.draw(canvas) }
        picture = bitmap
    }

    /**
     * Draws the flattened picture; without [fullDraw] the layers are drawn live instead.
     */
    fun draw(canvas: Canvas, fullDraw: Boolean) {
        val bitmap = picture
        if (fullDraw && bitmap != null) {
            canvas.drawBitmap(bitmap, 0f, 0f, null)
        } else {
            layers.forEach { it.draw(canvas) }
        }
    }
}
