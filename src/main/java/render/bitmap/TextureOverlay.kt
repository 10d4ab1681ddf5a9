/*
 * Renders a bitmap through a lookup program as a full-screen layer and passes the value from
 * setOpacity to the program on every frame; the timing fields are mutable so the caller can set
 * them after construction.
 */
package render.bitmap

import android.graphics.Bitmap
import android.media.MediaFormat
import app.filters.LookupFilterProgram
import gl.geometry.FullScreenQuad

internal class TextureOverlay(private val bitmap: Bitmap) : TimedOverlay() {
    
    override var index: Int = 0
    override var timeStart: Long = 0
    /**
     * With the defaults of 0 and 0, only position 0 passes TimedOverlay.isActiveAt, because any
     * later position exceeds timeEnd.
     */
    override var timeEnd: Long = 0
    
    private var ready = false
    
    private var opacity = 0
    
    private lateinit var program: LookupFilterProgram
    private lateinit var timeline: FullScreenQuad
    
    /**
     * While ready is false, isActiveAt does not call stop() past timeEnd.
     */
    override val isEnabled: Boolean
        get() = ready
    
    override fun onStart(format: MediaFormat) {
        timeline = FullScreenQuad()
        program = LookupFilterProgram(bitmap)
    }
    
    override fun onRender(position: Long) {
        program.b()
        program.setSourceTexture(opacity)
        program.draw(timeline)
    }
    
    override fun onStop() {
        if (::program.isInitialized){
            program.release()
        }
    }
    
    fun setOpacity(opacity: Int) {
        this.opacity = opacity
    }
}
