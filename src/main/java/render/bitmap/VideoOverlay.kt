/*
 * Plays a bitmap-backed video as a full-screen layer inside a TimedOverlay window, building a new
 * layer program each time the window starts.
 */
package render.bitmap

import android.media.MediaFormat
import app.filters.BitmapVideoLayer
import gl.geometry.FullScreenQuad
import video.BitmapVideo

internal class VideoOverlay(
    private val video: BitmapVideo,
    override val index: Int,
    override val timeStart: Long,
    override val timeEnd: Long
) : TimedOverlay() {

    private lateinit var program: BitmapVideoLayer
    private val timeline = FullScreenQuad()

    override fun onRender(position: Long) {
        program.draw(timeline)
    }

    override fun onStart(format: MediaFormat) {
        // On a restart the previous program's last frame goes to the new one; on the first start
        // there is none, so null is passed.
        val last = if (::program.isInitialized) program.lastFrame else null
        program = BitmapVideoLayer(video, last)
    }

    override fun onStop() {
        if (::program.isInitialized) program.release()
    }

}
