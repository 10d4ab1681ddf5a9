package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.ImageAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.IntArrayPool
import com.ixlevia.telmelix.utils.ThemeUtils

import model.EffectMiniatureModel

import java.util.Vector
import kotlin.math.max

class EffectMiniatureProvider : MiniatureProvider<EffectMiniatureModel> {
    private var pixelCount = 0
    private val bgBitmap by lazy {
        val miniatureSize = AppCore.getDimenSmall()
        Bitmap.createBitmap(miniatureSize, miniatureSize, Bitmap.Config.ARGB_4444).also {
            pixelCount = miniatureSize * miniatureSize
        }
    }
    private val paint = Paint()

    override fun render(model: EffectMiniatureModel): Bitmap {
        return renderMiniature(model.getId())
    }

    private fun renderMiniature(type: Int): Bitmap {
        var workSlotId = 0
        var bufSlotId = 0
        var algorithm: ImageAlgorithm? = null
        try {
            // Reading bgBitmap first runs its lazy initializer, which sets pixelCount before
            // prepare uses it.
            val width: Int = bgBitmap.width
            val height = bgBitmap.height
            IntArrayPool.preallocate(pixelCount)
            workSlotId = IntArrayPool.getAvailableCount()
            bufSlotId = IntArrayPool.getAvailableCount()
            val filteredBuffer = IntArrayPool.borrowArray(workSlotId)
            val lastRenderedBuffer = IntArrayPool.borrowArray(bufSlotId)
            val bgColor = ThemeUtils.resolveColor(AppCore.getAppContext(), R.attr.effectBgColor)
            bgBitmap.eraseColor(bgColor)
            // The work buffer starts as a plain background-colored square that the effect is
            // applied to.
            bgBitmap.getPixels(filteredBuffer, 0, width, 0, 0, width, height)
            val cookie = if (ImageAlgorithm.isPipEffect(type)) {
                algorithm = null
                val cookie = PIPEffectCookies.build(type)
                cookie.setPreview(false)
                cookie
            } else {
                // Non-PIP effects get a single parameter of 50.
                floatArrayOf(50f)
            }
            algorithm = ImageAlgorithm(
                filteredBuffer,
                null,
                width,
                height,
                MaskAlgorithmCookie(Vector<ColorSplashPath>(), type, 1, cookie)
            )
            algorithm.setBuffer(lastRenderedBuffer)
            algorithm.run()
            val renderedBuffer = algorithm.buffer1()
            val miniatureSize = AppCore.getDimenSmall()
            val iconBitmap =
                HackBitmapFactory.alloc(miniatureSize, miniatureSize, Bitmap.Config.RGB_565)!!
            val canvas = Canvas(iconBitmap)
            canvas.drawColor(bgColor)
            // The scale makes the rendered image cover the square; e.g. a 50x50 result in a
            // 100-pixel miniature gives 2.
            val mw = miniatureSize / algorithm.getWidth().toFloat()
            val mh = miniatureSize / algorithm.getHeight().toFloat()
            val scale = max(mw, mh)
            canvas.save()
            canvas.scale(scale, scale)
            // Type 900 shows a fixed frame icon in place of the rendered pixels.
            if (type == 900) {
                val pipFrameSize = PSApplication.getPipFrameSize()
                canvas.drawBitmap(
                    BitmapUtils.loadScaled(null, R.drawable.pip_frames_icon, pipFrameSize, pipFrameSize, true),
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
