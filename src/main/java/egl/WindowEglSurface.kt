/*
 * EGL window surface created from an Android Surface at construction. Release frees the EGL
 * surface first, then the Surface as well, but only when shouldReleaseSurface is set.
 */
package egl

import android.view.Surface
import app.egl.EglContextWrapper

open class WindowEglSurface(
    eglCore: EglContextWrapper,
    surface: Surface,
    private var shouldReleaseSurface: Boolean
) : SwappableEglSurface(
    eglCore,
    eglCore.createWindowSurface(surface)
) {
    private var surface: Surface? = surface

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     */
    override fun release() {
        super.release()

        if (shouldReleaseSurface) {
            surface?.release()
            // Clearing the reference keeps a second release call from releasing the Surface again.
            surface = null
        }
    }
}
