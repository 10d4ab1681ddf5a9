package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The free-rotation preview: shows the photo turned by the angle about the view's centre. The
 * drawable keeps the unrotated bitmap, which the screen rotates for real when it saves.
 */
class RotatedBitmapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The rotation in degrees, clockwise. */
    var angle: Float = 0f
        private set

    fun setBitmap(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }

    fun setAngle(angle: Int) {
        this.angle = angle.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(angle, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
