/*
 * Wraps one EGL surface and routes make-current, presentation-time and release calls through the
 * context wrapper that owns it.
 */
package egl

import app.egl.EglContextWrapper
import app.egl2.EglConstants
import app.egl2.EglSurface

open class EglSurfaceHolder(val eglCore: EglContextWrapper, eglSurface: EglSurface)  {
    var eglSurface: EglSurface = eglSurface
        private set
    private var cachedWidth = -1
    private var cachedHeight = -1

    /**
     * After release the handle becomes EGL_NO_SURFACE, so later calls pass the no-surface value
     * and not the freed handle.
     */
    open fun release() {
        eglCore.releaseSurface(eglSurface)
        eglSurface = EglConstants.EGL_NO_SURFACE
        cachedWidth = -1
        cachedHeight = -1
    }

    fun makeCurrent() {
        eglCore.makeCurrent(eglSurface)
    }

    /**
     * Sets the presentation time stamp.
     */
    fun setPresentationTime(nsecs: Long) {
        eglCore.setPresentationTime(eglSurface, nsecs)
    }
}
