package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.ixlevia.telmelix.R

/**
 * The checkerboard of [TransparentBackgroundView] framed by a border of [borderWidthPixels]: the
 * uncrop screen's canvas, whose photo sits that far inside its edges.
 */
class BorderedTransparentBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TransparentBackgroundView(context, attrs, defStyleAttr) {

    val borderWidthPixels: Int = resources.getDimensionPixelSize(R.dimen.bordered_background_border_width)

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidthPixels.toFloat()
        color = ContextCompat.getColor(context, R.color.bordered_background_border)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the rect, so half its width inside each edge keeps it whole.
        val inset = borderWidthPixels / 2f
        canvas.drawRect(inset, inset, width - inset, height - inset, borderPaint)
    }
}
