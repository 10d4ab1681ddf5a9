/*
 * Renders one editor layer, either a sticker described by SvgCookies or a TextCookie, into a new
 * ARGB_8888 bitmap. The bitmap is the target size grown to cover any part of the layer's rect that
 * lies outside the target area. renderLayer picks which cookie to draw and hands it to
 * renderToBitmap. renderToBitmap computes the enlarged size, keeps the target aspect ratio, shifts
 * and scales the canvas, then draws. For text, the cookie's isCanDrawBackground flag is set before
 * drawing and set back to true afterwards, so the passed cookie object is changed during the call.
 */
package app.poster.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.ixlevia.posters.data.cookie.LayerCookie
import app.overlay.StickerRenderer
import com.ixlevia.telmelix.algorithm.TextCookieRenderer
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.ui.layer.PosterTextLayer

object LayerRenderer {

    /**
     * Draws the layer into a new bitmap. With zero leading the given layerCookie is drawn.
     * Otherwise the component's own cookie is drawn, with alpha set to 0 during the call and then
     * restored.
     */
    @JvmStatic
    fun renderLayer(
        layerCookie: LayerCookie,
        rect: RectF,
        width: Int,
        height: Int,
        textComponent: EditorTextComponent
    ): Bitmap {
        val res = if (textComponent.leading == 0F) {
            renderToBitmap(layerCookie, rect, width, height, textComponent)
        } else {
            val alpha = textComponent.textAlpha.toFloat()
            textComponent.applyAlpha(0F, true)
            val cookie = (textComponent.cookie)
            val bmp = renderToBitmap(cookie, rect, width, height, textComponent)
            textComponent.applyAlpha(alpha, true)

            bmp
        }

        return res
    }

    /** Draws the sticker described by [cookies]. */
    private fun drawSvgCookies(canvas: Canvas, cookies: SvgCookies) {
        StickerRenderer.drawStickerFull(
            canvas,
            cookies,
            StickersStore.getKeyForCookies(cookies),
            true,
            true
        )
    }

    /**
     * A null textComponent turns the text background off. A cookie that is neither SvgCookies nor
     * TextCookie yields a blank bitmap of the computed size.
     */
    @JvmStatic
    fun renderToBitmap(
        layerCookie: LayerCookie,
        rect: RectF,
        width: Int,
        height: Int,
        textComponent: EditorTextComponent?
    ): Bitmap {
        val bitmapWidthF = width.toFloat()
        val bitmapHeightF = height.toFloat()
        var scaledWidth = bitmapWidthF
        var scaledHeight = bitmapHeightF

        // Grow the size by the parts of the rect that lie outside the target area.
        val left = rect.left
        // A negative left adds its magnitude to the width, while right and bottom add only their
        // overshoot beyond the target size.
        scaledWidth -= if (left < 0F) left else 0F
        val right = rect.right
        scaledWidth += if (right > bitmapWidthF) right - bitmapWidthF else 0F
        val top = rect.top
        scaledHeight -= if (top < 0F) top else 0F
        val bottom = rect.bottom
        scaledHeight += if (bottom > bitmapHeightF) bottom - bitmapHeightF else 0F

        // Keep the aspect ratio of the target area.
        if (scaledWidth / bitmapWidthF > scaledHeight / bitmapHeightF) {
            // Worked example: a 100x50 target and a rect with left -20, right 110, top 0 and
            // bottom 40 give 130x50. Since 1.3 > 1.0, the height becomes 50/100*130 = 65 and the
            // bitmap is 130x65.
            scaledHeight = bitmapHeightF / bitmapWidthF * scaledWidth
        } else {
            scaledWidth = bitmapWidthF / bitmapHeightF * scaledHeight
        }

        // toInt truncates, so a size below 1 pixel makes createBitmap throw.
        val roundedWidth = scaledWidth.toInt()
        val roundedHeight = scaledHeight.toInt()
        val resultBitmap = Bitmap.createBitmap(roundedWidth, roundedHeight, Bitmap.Config.ARGB_8888)
        val resultCanvas = Canvas(resultBitmap)

        resultCanvas.save()
        // Shifts by the overshoot so content left of or above the target area lands inside the
        // bitmap; in the example that is 20 pixels to the right.
        if (left < 0) {
            resultCanvas.translate(-left, 0f)
        }

        if (top < 0) {
            resultCanvas.translate(0f, -top)
        }

        // After the aspect fix both factors are equal (100/130 in the example), so the layer is
        // shrunk uniformly.
        resultCanvas.scale(
            bitmapWidthF / scaledWidth,
            bitmapHeightF / scaledHeight,
        )

        val isTextLayer = layerCookie is TextCookie
        if (isTextLayer) {
            val textCookie = layerCookie as TextCookie
            val animation = textCookie.animation
            // The background is allowed only with a component whose background is enabled and with
            // no animation that animates the background.
            textCookie.isCanDrawBackground = textComponent != null && textComponent.isBackgroundEnabled() &&
                (animation == null || !PosterTextLayer.isBackgroundAnimated(animation))
        }

        if (layerCookie is SvgCookies) {
            drawSvgCookies(resultCanvas, layerCookie)
        } else if (isTextLayer) {
            resultCanvas.save()
            val pixels = BitmapUtils.getPixelArray(resultBitmap)
            val w = resultBitmap.width
            val h = resultBitmap.height
            val cookie = layerCookie as TextCookie
            val renderer = TextCookieRenderer(pixels, null, w, h, cookie)
            renderer.drawText(resultCanvas)
            // Resets the flag set above, so the cookie leaves this call with background drawing
            // on.
            cookie.isCanDrawBackground = true
            resultCanvas.restore()
        }
        resultCanvas.restore()

        return resultBitmap
    }


}
