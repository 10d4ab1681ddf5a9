/*
 * Draws a bitmap layer that advances with a frame source, pulling a new frame on each draw and
 * keeping the latest one for callers.
 */
package app.filters

import android.graphics.Bitmap
import gl.geometry.VertexShape
import video.BitmapSource

class BitmapVideoLayer(private val bitmapVideo: BitmapSource, lastFrame: Bitmap) : BitmapFilterProgram(lastFrame) {

    private var lastFrame: Bitmap = lastFrame

    override fun k(drawable: VertexShape, modelViewProjectionMatrix: FloatArray) {
        val nextFrame = bitmapVideo.nextFrame()
        // A null frame leaves the previous bitmap in place and on screen.
        if (nextFrame != null) {
            lastFrame = nextFrame
            setBitmap(nextFrame)
        }
        super.k(drawable, modelViewProjectionMatrix)
    }

    fun getLastFrame(): Bitmap {
        return lastFrame
    }

}
