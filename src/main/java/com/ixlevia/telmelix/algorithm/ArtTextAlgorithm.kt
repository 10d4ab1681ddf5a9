/*
 * Draws art text, made of text and sticker layers, over an image. run copies the pixels into an
 * ARGB_8888 bitmap, draws on a canvas over it, copies the result back and reports it to the
 * listener. drawArtText can also draw onto any canvas the caller supplies, optionally under one
 * group transform.
 */
package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import android.graphics.Canvas
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookie.ArtTextCookies
import com.ixlevia.telmelix.data.cookies.SvgCookies
import app.overlay.StickerRenderer

/**
 * Algorithm for rendering art text with transform.
 */
class ArtTextAlgorithm(
    argb: IntArray?,
    listener: PixelTaskListener?,
    width: Int,
    height: Int,
    private val cookies: ArtTextCookies
) : ImagePixelTask(argb, listener, width, height) {

    /**
     * The drawing is composed over sourcePixels and written back into that same array. On failure the
     * listener gets onError and no pixels.
     */
    override fun run() {
        try {
            val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The row stride is width, so sourcePixels must hold at least width * height values or
            // this throws and the listener gets onError.
            resultBitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height)

            val canvas = Canvas(resultBitmap)
            drawArtText(canvas)

            resultBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height)
            listener?.onPixelsReady(sourcePixels, width, height)
        } catch (e: Throwable) {
            listener?.onError(e)
        }
    }

    fun drawArtText(canvas: Canvas) {
        // The group transform is applied only when it exists and is not the identity; otherwise
        // layers are drawn in plain canvas space.
        if (cookies.transform != null && !cookies.transform!!.isIdentity()) {
            drawTransformed(canvas)
        } else {
            drawLayers(canvas)
        }
    }

    private fun drawTransformed(canvas: Canvas) {
        val groupTransform = cookies.transform!!
        // Offsets and the pivot are fractions of the image size, so x = 0.1 on a 1000 px wide
        // image moves the group 100 px right.
        canvas.translate(groupTransform.x * width, groupTransform.y * height)
        canvas.scale(
            groupTransform.scale, groupTransform.scale,
            groupTransform.pivotX * width, groupTransform.pivotY * height
        )
        canvas.rotate(groupTransform.rotation, groupTransform.pivotX * width, groupTransform.pivotY * height)
        canvas.save()
        drawLayers(canvas)
        canvas.restore()
    }

    private fun drawLayers(canvas: Canvas) {
        // Layers are drawn in list order, so later layers cover earlier ones, and entries of any
        // other type are skipped.
        for (cookie in cookies.layerCookies) {
            when (cookie) {
                is TextCookie -> {
                    // The save and restore keep any canvas changes made by the text renderer from
                    // reaching later layers.
                    canvas.save()
                    val textRenderer = TextRenderer(null, null, width, height, cookie)
                    textRenderer.drawText(canvas)
                    canvas.restore()
                }
                is SvgCookies -> {
                    StickerRenderer.drawSticker(canvas, cookie)
                }
            }
        }
    }
}
