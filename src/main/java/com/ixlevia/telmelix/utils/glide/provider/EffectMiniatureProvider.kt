/*
 * Renders a square effect preview by filling a reusable background bitmap with the theme's effect
 * colour, running the model's effect over its pixels, and drawing the result onto a new RGB_565
 * bitmap of the same size. Pixel buffers come from IntArrayPool. Those buffers and the effect
 * runner are released in a finally block, whether rendering returns or throws. The background
 * bitmap and paint are fields, so repeated calls on one instance, such as the companion's shared
 * one, reuse them.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.EffectRunner
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.IntArrayPool
import com.ixlevia.telmelix.utils.ThemeUtils

import app.model.MiniatureModel

import java.util.Vector
import kotlin.math.max

/**
 * Draws an effect's (MiniatureModelAlpha) or a PIP effect's (MiniatureModelPhi) miniature: the effect run
 * on a plain square of the theme's effect background colour.
 */
class EffectMiniatureProvider : BitmapProvider<MiniatureModel> {
    /**
     * Stays 0 until bgBitmap is first read, because only its lazy initializer sets it.
     */
    private var pixelCount = 0
    /**
     * A miniature-sized square that is created once per instance and erased to the background
     * colour on every render.
     */
    private val bgBitmap by lazy {
        val miniatureSize = AppCore.getDimenSmall()
        Bitmap.createBitmap(miniatureSize, miniatureSize, Bitmap.Config.ARGB_4444).also {
            pixelCount = miniatureSize * miniatureSize
        }
    }
    private val paint = Paint()

    override fun provide(model: MiniatureModel): Bitmap {
        return renderMiniature(model.id)
    }

    private fun renderMiniature(type: Int): Bitmap {
        var workSlotId = 0
        var bufSlotId = 0
        var algorithm: EffectRunner? = null
        try {
            // Reading bgBitmap here runs its initializer, which sets pixelCount before preallocate
            // uses it; moving preallocate above this line would pass 0 on the first call.
            val width: Int = bgBitmap.width
            val height = bgBitmap.height
            IntArrayPool.preallocate(pixelCount)
            workSlotId = IntArrayPool.getAvailableCount()
            bufSlotId = IntArrayPool.getAvailableCount()
            val filteredBuffer = IntArrayPool.borrowArray(workSlotId)
            val lastRenderedBuffer = IntArrayPool.borrowArray(bufSlotId)
            val bgColor = ThemeUtils.resolveColor(AppCore.getAppContext(), R.attr.effectBgColor)
            bgBitmap.eraseColor(bgColor)
            bgBitmap.getPixels(filteredBuffer, 0, width, 0, 0, width, height)
            // A PIP effect gets a cookie built for its type with preset turned off; any other
            // effect gets a one-value float array.
            val cookie = if (EffectRunner.isPipEffect(type)) {
                algorithm = null
                val cookie = PIPEffectCookies.build(type)
                cookie.setPreset(false)
                cookie
            } else {
                floatArrayOf(50f)
            }
            algorithm = EffectRunner(
                filteredBuffer,
                width,
                height,
                MaskAlgorithmCookie(Vector<ColorSplashPath>(), type, 1, cookie),
                null
            )
            algorithm.setResultPixels(lastRenderedBuffer)
            algorithm.run()
            // The effect is applied in place (a PIP effect's result is handed back to the runner).
            val renderedBuffer = algorithm.sourcePixels
            val miniatureSize = AppCore.getDimenSmall()
            val iconBitmap =
                HackBitmapFactory.alloc(miniatureSize, miniatureSize, Bitmap.Config.RGB_565)!!
            val canvas = Canvas(iconBitmap)
            canvas.drawColor(bgColor)
            // Scales the runner's output to cover the square: a 32×48 result in a 96-pixel square
            // gives max(3, 2) = 3, so the width fills the square and the extra height is clipped.
            val mw = miniatureSize / algorithm.getWidth().toFloat()
            val mh = miniatureSize / algorithm.getHeight().toFloat()
            val scale = max(mw, mh)
            canvas.save()
            canvas.scale(scale, scale)
            // For type 900, a drawable loaded at the runner's width is drawn instead of the
            // rendered pixels.
            if (type == 900) {
                canvas.drawBitmap(
                    BitmapLoader.loadScaledBitmapInto(null, R.drawable.pip_frames_icon, algorithm.getWidth(), null),
                    0f,
                    0f,
                    paint
                )
            } else {
                canvas.drawBitmap(
                    renderedBuffer,
                    0,
                    algorithm.getWidth(),
                    0,
                    0,
                    algorithm.getWidth(),
                    algorithm.getHeight(),
                    false,
                    paint
                )
            }
            canvas.restore()
            return iconBitmap
        } finally {
            IntArrayPool.release(workSlotId)
            IntArrayPool.release(bufSlotId)
            algorithm?.release()
        }
    }

    companion object {
        @JvmStatic
        val sharedInstance = EffectMiniatureProvider()
    }
}
