/*
 * Adds buffer swapping to an EGL surface; swapBuffers returns the wrapper's success result.
 */
package egl

import app.egl.EglContextWrapper
import app.egl2.EglSurface

abstract class SwappableEglSurface(eglCore: EglContextWrapper,  eglSurface: EglSurface) :
    EglSurfaceBase(eglCore, eglSurface) {
    /**
     * Swaps the buffers of this surface.
     */
    fun swapBuffers(): Boolean = eglCore.swapBuffers(eglSurface)
}
