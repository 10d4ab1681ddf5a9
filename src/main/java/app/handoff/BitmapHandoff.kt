package app.handoff

import android.graphics.Bitmap
import kotlinx.coroutines.sync.Semaphore

/**
 * Handoff for passing a bitmap between threads, guarded by a single-permit gate.
 */
object BitmapHandoff {
    /**
     * Semaphore(1, 1) starts with its one permit taken, so tryAcquire fails until setBitmap
     * releases it.
     */
    private val gate = Semaphore(1, 1)
    private var ready = false
    private var bitmap: Bitmap? = null

    fun getBitmap() = bitmap

    /** The mask that a preset preview loaded from its first segmentation task's file, kept once loaded. */
    var cachedBitmap: Bitmap? = null

    /**
     * Blocks the calling thread, polling every 100 ms, until the gate permit is acquired or a bitmap
     * is being set.
     */
    @Throws(InterruptedException::class)
    fun awaitBitmap(): Bitmap? {
        // A bitmap already stored is returned at once, without touching the gate.
        if (bitmap == null) {
            // Ends when a permit is taken or while setBitmap has ready raised; either may take up
            // to 100 ms to be seen.
            while (!gate.tryAcquire() && !ready) {
                Thread.sleep(100)
            }
        }
        return bitmap
    }

    /**
     * Stores the bitmap and releases the gate so that a waiting thread can continue.
     */
    fun setBitmap(bm: Bitmap?) {
        bitmap = bm
        // release() throws when no permit is held; that is swallowed, so the bitmap stays stored.
        try {
            ready = true
            gate.release()
        } catch (_: Exception) {}
        ready = false //reset
    }
}
