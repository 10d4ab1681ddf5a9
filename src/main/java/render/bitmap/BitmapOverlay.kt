/*
 * Draws a fixed bitmap as a full-screen layer inside a TimedOverlay window, creating the filter
 * program on start and releasing it on stop.
 */
package render.bitmap

import android.graphics.Bitmap
import android.media.MediaFormat
import app.filters.BitmapFilterProgram
import gl.geometry.FullScreenQuad

internal class BitmapOverlay(
        private val bitmap: Bitmap,
        override val index: Int,
        override val timeStart: Long = -1,
        override val timeEnd: Long = -1
) : TimedOverlay() {

    private lateinit var program: BitmapFilterProgram
    private val timeline = FullScreenQuad()

    override fun onRender(position: Long) {
        program.draw(timeline)
    }

    override fun onStart(format: MediaFormat) {
        program = BitmapFilterProgram(bitmap)
    }

    override fun onStop() {
        if (::program.isInitialized) program.release()
    }

}
