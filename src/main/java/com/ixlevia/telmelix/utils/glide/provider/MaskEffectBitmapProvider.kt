/*
 * Renders a preview of a mask effect by running EffectRunner on a small square pixel buffer and
 * fitting the result into a size-by-size bitmap. When EffectStore reports a cached thumbnail for
 * the id, the source is that thumbnail's pixels. Otherwise the source is a pooled array filled
 * with a theme-derived color, and a second pooled array receives the preview output. combine
 * scales and offsets the result onto the final bitmap. drawEffect reuses render to stretch a
 * preview over another bitmap, and a single shared instance is exposed through getInstance.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.ixlevia.telmelix.algorithm.EffectRunner
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.IntArrayPool
import com.ixlevia.telmelix.utils.ResourceUtils
import app.effects.EffectStore
import app.glide.bitmap.ThumbnailCache
import miniature.MaskEffectMiniature

import java.util.Arrays
import java.util.Vector

import kotlin.math.min

class MaskEffectBitmapProvider : BitmapProvider<MaskEffectMiniature> {
    /**
     * Shared by combine and drawEffect; no flags are set on it.
     */
    private val paint = Paint()

    override fun load(model: MaskEffectMiniature): Bitmap {
        return render(model.id)
    }

    private fun render(id: Int): Bitmap {
        // run only scopes the try block, so the value of combine becomes render's return value.
        return run {
            // Check if we have a thumbnail of the original picture
            val needBlendOriginal = EffectStore.hasCachedThumbnail(id)

            // The handles and the runner are declared outside try so the finally block can release
            // them even when a later step throws; if that happens early they keep 0 or null.
            var hSource = 0
            var hPreview = 0
            var runner: EffectRunner? = null
            try {
                val size = AppCore.getDimenSmall()
                val nPixels = size * size
                IntArrayPool.preallocate(nPixels)

                hSource = IntArrayPool.getAvailableCount()
                hPreview = IntArrayPool.getAvailableCount()

                // With a cached original, the effect runs on the pixel array from ThumbnailCache
                // instead of a borrowed array.
                val source = if (needBlendOriginal) BitmapUtils.getPixelArray(ThumbnailCache.thumbnail)
                    else IntArrayPool.borrowArray(hSource)

                val target = IntArrayPool.borrowArray(hPreview)

                // Background color taken from a theme attribute
                val transparentColor = ResourceUtils.resolveThemeAttr(AppCore.getAppContext(), 2130968941)
                // Only the pooled buffer is filled; the thumbnail pixels are used as they are.
                if (!needBlendOriginal) {
                    Arrays.fill(source, transparentColor)
                }

                // PIP effects get a cookie object with front-image moving disabled and size
                // adjustment enabled; all other effects take a float array holding the single
                // value 50.
                val params: Any = if (EffectRunner.isPipEffect(id)) {
                    PIPEffectCookies.build(id).apply {
                        setFrontImageMoveAllowed(false)
                        setIsAdjustFrontImageSizeMode(true)
                    }
                } else {
                    floatArrayOf(50f)
                }

                val cookie = MaskAlgorithmCookie(Vector<ColorSplashPath>(), id, 1, params)

                // setPreview runs before run, so the target array is attached before the effect
                // executes.
                runner = EffectRunner(source, size, size, cookie, true, null).also {
                    it.setPreview(target)
                    it.run()
                }

                // The bitmap is built from source, not target, using the runner's result
                // dimensions; combine then fits it into the square.
                combine(transparentColor, Bitmap.createBitmap(source, runner.resultWidth, runner.resultHeight, Bitmap.Config.ARGB_8888), needBlendOriginal, size)
            }
            finally {
                // Releases run on success and on failure; runner stays null if the failure came
                // before it was created.
                IntArrayPool.release(hSource)
                IntArrayPool.release(hPreview)
                runner?.release()
            }
        }
    }

    /**
     * The scale is the smaller of the two size ratios, so the whole image fits; for example, a
     * 120x80 image in a 90 square gets 0.75. The background color is painted only when no original
     * was blended. save and restoreToCount bracket the translate and scale.
     */
    private fun combine(transparentColor: Int, image: Bitmap, needBlendOriginal: Boolean, size: Int): Bitmap {
        val scale = min(size.toFloat() / image.width, size.toFloat() / image.height)
        return HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)!!.also {
            val canvas = Canvas(it)
            if (!needBlendOriginal) {
                canvas.drawColor(transparentColor)
            }
            with(canvas) {
                val saveCount = save()
                try {
                    translate((size - image.width * scale) / 2f, (size - image.height * scale) / 2f)
                    scale(scale, scale)
                    drawBitmap(image, 0f, 0f, paint)
                } finally {
                    restoreToCount(saveCount)
                }
            }
        }
    }

    // Draws the effect preview stretched over the whole target bitmap
    fun drawEffect(target: Bitmap, id: Int) {
        // Each call renders again, and the two axes are scaled separately, so the aspect ratio is
        // not kept; for example, a 90x90 preview drawn onto 180x90 is scaled by 2 and 1.
        val bitmap = render(id)
        val scaleX = target.width.toFloat() / bitmap.width
        val scaleY = target.height.toFloat() / bitmap.height
        val canvas = Canvas(target)
        val saveCount = canvas.save()
        canvas.scale(scaleX, scaleY, 0f, 0f)
        try {
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    companion object {
        /**
         * The instance is created with the companion object, and every caller of getInstance
         * shares it and its paint.
         */
        private val instance = MaskEffectBitmapProvider()

        @JvmStatic
        fun getInstance(): MaskEffectBitmapProvider {
            return instance
        }
    }
}
