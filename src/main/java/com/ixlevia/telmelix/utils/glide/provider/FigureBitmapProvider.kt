/*
 * Draws a white outline preview of a stored figure into a square bitmap of the small dimension,
 * choosing the shape from the figure's type. Margins come from one dimension that the companion
 * reads once. Types with no case leave the bitmap blank and transparent.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import androidx.core.graphics.createBitmap

import app.model.MiniatureModelIota

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.FigureStore
import com.ixlevia.telmelix.utils.ShapeDrawer
import com.ixlevia.telmelix.visual.components.FigureViewComponent.FigureType.*

class FigureBitmapProvider : BitmapProvider<MiniatureModelIota> {

    // Both margins equal the companion's default margin, so every inset is the same on each side.
    private val margin = defaultMargin
    private val borderMargin = margin
    private val size = AppCore.getDimenSmall()

    override fun provide(model: MiniatureModelIota): Bitmap {
        val id = model.id
        val figure = FigureStore.getInstance().getFigure(id)
        val b = createBitmap(size, size)
        val c = Canvas(b)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.strokeJoin = Paint.Join.ROUND
        p.strokeCap = Paint.Cap.ROUND
        p.style = Paint.Style.STROKE
        // Stroke width scales with the bitmap: a size of 80 gives a 2 pixel stroke.
        p.strokeWidth = size / 40f
        p.color = Color.WHITE
        when (figure.type) {
            LINE -> {
                // Diagonal from the top-left to the bottom-right corner of the margin-inset
                // square.
                c.drawLine(margin, borderMargin, size - margin, size - borderMargin, p)
            }
            LINE_VERTICAL ->
                c.drawLine(size / 2f, borderMargin, size / 2f, size - borderMargin, p)
            LINE_HORIZONTAL ->
                c.drawLine(margin, size / 2f, size - margin, size / 2f, p)
            RECTANGLE -> {
                c.drawRect(margin, borderMargin, size - margin, size - borderMargin, p)
            }
            CIRCLE, OVAL -> {
                // An oval keeps only the middle 60 percent of the height, shrunk by the margin:
                // for size 80 and margin 8 it spans 24..56 vertically and 8..72 across.
                var r = RectF(margin, (size * 0.2f + borderMargin), size - margin, (size * 0.8f - borderMargin))
                if (figure.type == CIRCLE) {
                    // A circle replaces that box with the full inset square, so its bounds are as
                    // tall as they are wide.
                    r = RectF(margin, (borderMargin), size - margin, (size - borderMargin))
                }
                c.drawOval(r, p)
            }
            THIN_ARROW -> {
                ShapeDrawer.drawArrowRight(c, p, size / 2f, defaultMargin, size / 2f, size - defaultMargin)
            }
            STAR -> {
                ShapeDrawer.drawStar(c, p, size / 2f, size / 2f, size / 2.5f, size / 6f, 5)
            }
            TRIANGLE -> {
                // Triangle and rhombus get the bitmap width less one default margin on each side.
                ShapeDrawer.drawTriangleUp(c, p, size / 2f, size / 2f, size - 2 * defaultMargin)
            }
            RHOMBUS -> {
                ShapeDrawer.drawDiamond(c, p, size / 2f, size / 2f, size - 2 * defaultMargin)
            }
            else -> {
            }
        }
        return b
    }

    companion object {
        private val defaultMargin = AppCore.getAppContext().resources.getDimension(R.dimen.default_margin1)
    }
}
