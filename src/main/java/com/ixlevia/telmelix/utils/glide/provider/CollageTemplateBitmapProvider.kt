/*
 * Draws a collage-shape thumbnail. Id -1 yields null, and id -2 gets a clone icon centered on the
 * canvas. Any id known to the shape repository then has its shapes drawn as stickers on top. A
 * single-shape template is drawn with color -1, which is opaque white as an ARGB int. A template
 * with several shapes draws each part in white with that part's opacity applied as alpha. Parts
 * are drawn in index order, so later parts cover earlier ones. It draws the collage templates'
 * miniatures (MiniatureModelGamma) and the crop screen's shape templates (MiniatureModelZeta).
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.CollageTemplate
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.ShapeRepository
import app.model.MiniatureModel
import app.overlay.StickerRenderer

class CollageTemplateBitmapProvider : BitmapProvider<MiniatureModel> {
    private val size = AppCore.getDimenSmall()
    private val collageTemplates = ShapeRepository.getInstance()

    override fun provide(model: MiniatureModel): Bitmap? {
        val id = model.id
        if (id == -1) return null

        val collageThumb = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)
        val collageThumbCanvas = Canvas(collageThumb)

        // id -2: draw the clone icon centered
        if (id == -2) {
            val bitmap = BitmapLoader.loadFittedBitmap(null, R.drawable.ic_clone, size, size, true)
            // The fitted icon may be smaller than size, and offsetting by half the leftover space
            // centers it; for example, a 60-pixel icon in 90 is drawn at 15,15.
            collageThumbCanvas.drawBitmap(bitmap, (size - bitmap.width) / 2f, (size - bitmap.height) / 2f, null)
        }

        // draw shape (1 or more)
        val collageTemplate: CollageTemplate? = collageTemplates.getTemplate(id)

        collageTemplate?.let {
            if (collageTemplate.layerCount == 1) {
                val ck = SvgCookies(collageTemplate.id)
                ck.setNewColor(-1)
                ck.setResId(collageTemplate.getLayerId(0))
                StickerRenderer.drawStickerSimple(collageThumbCanvas, ck)
            } else {
                for (j in 0 until collageTemplate.layerCount) {
                    val color = applyOpacity(-1, collageTemplate.getLayerOpacity(j))
                    val ck = SvgCookies(collageTemplate.id)
                    ck.setNewColor(color)
                    ck.setResId(collageTemplate.getLayerId(j))
                    StickerRenderer.drawStickerSimple(collageThumbCanvas, ck)
                }
            }
        }

        return collageThumb
    }

    /**
     * Keeps the RGB bits of color and replaces its alpha with opacity scaled from 0..100 to 0..255
     * by integer division; for example, opacity 50 gives 127, so -1 becomes 0x7FFFFFFF.
     */
    fun applyOpacity(color: Int, opacity: Int): Int {
        val alpha = opacity * 255 / 100
        return color and 0xFFFFFF or (alpha shl 24)
    }
}
