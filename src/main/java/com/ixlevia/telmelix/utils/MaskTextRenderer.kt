/*
 * Renders a mask's text as black glyphs on a square white bitmap whose side is the screen's
 * shorter dimension. The side and the text size are computed once, when the object is first used.
 * The typeface is loaded lazily on the first render, from font 15 or else the editor's default
 * font.
 */
package com.ixlevia.telmelix.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import androidx.core.graphics.createBitmap
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

object MaskTextRenderer {

    private var maskSize: Int
    private var textSize: Float
    private val typefaceLazy = lazy { loadTypeface() }

    init {
        val m = AppCore.getAppContext().resources.displayMetrics
        maskSize = minOf(m.widthPixels, m.heightPixels)

        val textMargin = AppCore.getAppContext().resources.getDimensionPixelSize(R.dimen.mask_text_margin)
        // For example, a 1080 by 1920 screen with a 20 px margin gives maskSize 1080 and textSize
        // 1080 - 200 = 880.
        textSize = maskSize - 10f * textMargin
    }

    @JvmStatic
    fun renderMask(maskId: Int): Bitmap? {
        // Returns null without allocating a bitmap when the repository has no text for this id.
        val text = MaskRepository.getMaskText(maskId) ?: return null

        val bitmap = createBitmap(maskSize, maskSize)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.typeface = getTypeface()
        paint.textSize = textSize
        paint.color = Color.BLACK
        val textBounds = Rect()
        paint.getTextBounds(text, 0, text.length, textBounds)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawText(
            text, (maskSize - textBounds.width()) / 2f,
            (textSize - (maskSize - textBounds.height()) / 2), paint
        )
        return bitmap
    }

    private fun getTypeface(): Typeface = typefaceLazy.value

    private fun loadTypeface() =
        (AppCore.getEditorCore().getFontById(15) ?: AppCore.getEditorCore().getDefaultFont()).getTypeface()
}
