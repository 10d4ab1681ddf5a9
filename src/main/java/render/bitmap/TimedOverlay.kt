/*
 * Gives a layer a time window: render checks the window, calls onStart once after a format has
 * been set, then draws. Leaving the window calls onStop, and a later position back inside the
 * window starts the layer again through onStart.
 */
package render.bitmap

import android.media.MediaFormat

internal abstract class TimedOverlay {

    abstract val index: Int
    abstract val timeStart: Long
    abstract val timeEnd: Long

    private var started = false
    private var format: MediaFormat? = null
    open val isEnabled = true

    abstract fun onStart(format: MediaFormat)
    protected abstract fun onRender(position: Long)
    protected abstract fun onStop()

    fun isActiveAt(position: Long): Boolean {
        if (format == null) return false
        if (position < timeStart) return false
        // A timeEnd of -1 means there is no end; with a window of 1000 to 5000, position 6000
        // stops the overlay and returns false.
        if (timeEnd != -1L && position > timeEnd){
            if (isEnabled) stop()
            return false
        }
        return true
    }

    fun stop() {
        if (started) {
            onStop()
            started = false
        }
    }

    fun setFormat(format: MediaFormat?) {
        this.format = format
    }

    fun render(position: Long) {
        if (!isActiveAt(position)) return
        // Start
        if (!started) {
            format?.let {
                onStart(it)
                started = true
            }
        }
        onRender(position)
    }

}
