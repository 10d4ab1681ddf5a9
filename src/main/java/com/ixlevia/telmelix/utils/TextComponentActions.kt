package com.ixlevia.telmelix.utils

import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.Xfermode
import android.text.StaticLayout
import android.view.MotionEvent

/**
 * What the text editing tools do with a text component beyond its common base: its text, font
 * size, spacing, width, colour, alpha and angle, its placement, the measures of its laid-out
 * lines and box, editing and touch, and drawing it scaled or with a transfer mode.
 */
interface TextComponentActions {
    fun setText(text: String)

    fun resetToText(text: String, font: Int, size: Float)

    fun startEditing(delay: Int)

    fun stopEditing()

    fun applyFontSize(size: Float, refresh: Boolean, centered: Boolean, keepWidth: Boolean)

    fun onFontSizeChanged(size: Float)

    fun getFontSize(): Float

    fun applyLetterSpacing(spacing: Float, autoFull: Boolean, rebuild: Boolean)

    fun applyLetterSpacing(spacing: Float, autoFit: Boolean)

    fun applyLineSpacing(spacing: Float, tris: Boolean)

    fun applyTextWidth(width: Float, tris: Boolean)

    fun applyTextColor(color: Int)

    fun applyTextAlpha(alpha: Int)

    fun setTextAlpha(alpha: Int, notify: Boolean)

    fun applyAngle(rotation: Float, notify: Boolean)

    fun applyRotation(rotation: Float)

    fun centerHorizontally()

    fun centerVertically()

    fun fitToRect(rectF: RectF)

    fun getMaxLineWidth(): Float

    fun getLineHeight(): Int

    fun getLineCount(): Int

    fun getCharWidth(): Float

    fun getLayoutHeight(): Float

    fun getTextTopOffset(): Float

    fun getRightEdge(): Int

    fun getBoxWidth(): Int

    fun getBoxHeight(): Int

    fun getShadowAngle(): Float

    fun getShadowDistance(): Float

    fun getScaledLayout(ratio: Float): StaticLayout

    fun drawWithXfermode(canvas: Canvas, xfermode: Xfermode)

    fun shouldHandleTouch(event: MotionEvent): Boolean

    fun handleTouch(event: MotionEvent): Boolean

    fun startScaleGesture()
}
