package com.ixlevia.posters.ui.animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R

/**
 * The effects of the first animation types that every layer offers: none, fade in, scale in,
 * move in and blinds. Each draws the prerendered page-sized bitmap of the layer for a progress
 * from 0 (start) to 1 (end).
 */
object NoAnimation : AnimationEffect {
    override fun getDuration() = 0

    override fun getTitle(context: Context): String = context.getString(R.string.animation_none)

    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint?) {
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
    }
}

object FadeInAnimation : AnimationEffect {
    private val fadePaint = Paint(Paint.FILTER_BITMAP_FLAG)

    override fun getDuration() = 1000

    override fun getTitle(context: Context): String = context.getString(R.string.animation_fade_in)

    // Alpha rises from 0 at progress 0 to 255 at progress 1.
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint?) {
        val drawPaint = paint ?: fadePaint
        val alpha = drawPaint.alpha
        drawPaint.alpha = (progress.coerceIn(0f, 1f) * 255).toInt()
        canvas.drawBitmap(animationBitmap, 0f, 0f, drawPaint)
        drawPaint.alpha = alpha
    }
}

object ScaleInAnimation : AnimationEffect {
    override fun getDuration() = 1000

    override fun getTitle(context: Context): String = context.getString(R.string.animation_scale_in)

    // Grows from the centre of the layer's bounds, from nothing to full size.
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint?) {
        canvas.save()
        canvas.scale(progress, progress, rect.centerX(), rect.centerY())
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }
}

object MoveInAnimation : AnimationEffect {
    override fun getDuration() = 1000

    override fun getTitle(context: Context): String = context.getString(R.string.animation_move)

    // Enters from the left: at progress 0 the layer's right edge sits on the page's left edge.
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint?) {
        canvas.save()
        canvas.translate(-rect.right * (1f - progress), 0f)
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }
}

object BlindsInAnimation : AnimationEffect {
    private const val STRIPES = 8

    override fun getDuration() = 1000

    override fun getTitle(context: Context): String = context.getString(R.string.animation_blinds)

    // The bounds are cut into horizontal stripes that each open from their top edge.
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint?) {
        val stripeHeight = rect.height() / STRIPES
        for (i in 0 until STRIPES) {
            val top = rect.top + i * stripeHeight
            canvas.save()
            canvas.clipRect(rect.left, top, rect.right, top + stripeHeight * progress)
            canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
            canvas.restore()
        }
    }
}
