/*
 * Builds smart-effect miniatures as square cells filled with the effect pack's colour. The
 * effect's miniature is centred, scaled to fit and drawn with a blend mode parsed from the
 * effect's path. Cell size follows the screen width and is cached until the orientation changes.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuffXfermode

import app.effects.SmartEffectStore
import app.model.MiniatureModelTheta

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.utils.BlendModeParser
import com.ixlevia.telmelix.utils.HackBitmapFactory

class SmartEffectBitmapProvider : BitmapProvider<MiniatureModelTheta> {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var orientation = AppCore.getAppContext().resources.configuration.orientation
    /**
     * Zero means no cell size has been computed yet.
     */
    private var cachedSize = 0

    override fun provide(model: MiniatureModelTheta): Bitmap? {
        val itemId = model.id
        val effectStore = SmartEffectStore.instance
        val bgColor = effectStore.getPackColor(effectStore.findPackIdForItem(itemId))
        val b = HackBitmapFactory.alloc(getCellSize(), getCellSize(), Bitmap.Config.ARGB_8888)
        // The instance paint is passed in, and drawEffect leaves its xfermode set to this effect's
        // mode.
        drawEffect(b, itemId, getCellSize(), bgColor, paint)
        return b
    }

    fun getCellSize(): Int {
        val newOrientation = AppCore.getAppContext().resources.configuration.orientation
        val needCreateCache = orientation != newOrientation
        if (cachedSize == 0 || needCreateCache) {
            orientation = newOrientation
            val res = AppCore.getAppContext().resources
            val width = res.displayMetrics.widthPixels
            val itemsCount = res.getInteger(R.integer.smart_effects_count)
            // Eighty percent of the screen width is split among the configured item count: a width
            // of 1080 with 4 items gives round(864 / 4) = 216 pixels.
            cachedSize = Math.round(width * 0.8f / itemsCount)
        }
        return cachedSize
    }

    companion object {
        private val instance = SmartEffectBitmapProvider()

        fun getInstance() = instance

        @JvmStatic
        fun drawEffect(dest: Bitmap, effectId: Int, size: Int, bgColor: Int, paint: Paint) {
            val effectStore = SmartEffectStore.instance
            val effectInfo = effectStore.getItem(effectId)
            val bmp = effectStore.loadMiniature(PSApplication.getInstance(), effectId, size)
            val canvas = Canvas(dest)
            canvas.drawColor(bgColor)
            val mode = BlendModeParser.parseMode(effectInfo?.path)
            if (mode != null) {
                paint.xfermode = PorterDuffXfermode(mode)
            } else {
                paint.xfermode = null
            }
            if (bmp != null) {
                val x = (dest.width - bmp.width) / 2f
                val y = (dest.height - bmp.height) / 2f
                // The miniature is first offset so its box is centred, then scaled about its own
                // centre, which keeps it centred: a 108 pixel miniature in a 216 cell sits at 54
                // and scales by 2 to span 0..216.
                val scale = Math.min(dest.width.toFloat() / bmp.width, dest.height.toFloat() / bmp.height)
                canvas.save()
                canvas.translate(x, y)
                canvas.scale(scale, scale, bmp.width / 2f, bmp.height / 2f)
                canvas.drawBitmap(bmp, 0f, 0f, paint)
                canvas.restore()
            }
        }
    }

}
