package com.ixlevia.posters.ui.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.ixlevia.telmelix.visual.components.EditorTextComponent

/**
 * An effect of text layers that animates the text itself (by letters or lines) instead of a
 * prerendered bitmap of the whole layer.
 */
interface AnimationEffect2 : AnimationEffect {

    fun drawText(textComponent: EditorTextComponent, progress: Float, canvas: Canvas, rect: RectF, bitmap: Bitmap?)
}
