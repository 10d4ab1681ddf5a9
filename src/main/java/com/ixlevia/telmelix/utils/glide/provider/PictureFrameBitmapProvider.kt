/*
 * Draws a white-stroked preview of a frame layout on a transparent background into a square bitmap
 * of the small dimension. Before drawing, it sets the LayoutFactory renderer to a 1:1 aspect.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import androidx.core.graphics.createBitmap

import app.frames.layout.LayoutFactory
import app.model.MiniatureModelXi

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

class PictureFrameBitmapProvider : BitmapProvider<MiniatureModelXi> {
    private val size = AppCore.getDimenSmall()
    private val borderWidth = AppCore.getAppContext().resources.getDimensionPixelSize(R.dimen.frame_border)
    /**
     * For size 80 and border 4 the layout is placed at 4 with inner size 72, and the clip below
     * runs from 2 to 78, half a border in from each edge.
     */
    private val innerSize = size - 2 * borderWidth
    private val halfBorder = borderWidth / 2

    override fun provide(model: MiniatureModelXi): Bitmap? {
        val renderer = LayoutFactory.getInstance().getLayout(model.id)
        renderer.setAspectRatio(1f, 1f)
        renderer.setBackgroundColor(Color.TRANSPARENT)
        renderer.setStrokeColor(Color.WHITE)
        renderer.setFrameBounds(borderWidth, borderWidth, innerSize, innerSize)
        renderer.setDrawDirectly(true)
        renderer.markDirty()
        val bitmap = createBitmap(size, size)
        val canvas = Canvas(bitmap)
        canvas.clipRect(halfBorder, halfBorder, size - halfBorder, size - halfBorder)
        renderer.draw(canvas)
        return bitmap
    }

    companion object {
        private val instance = PictureFrameBitmapProvider()
    }
}
