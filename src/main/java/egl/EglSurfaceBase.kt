/*
 * Abstract base that adds nothing to EglSurfaceHolder beyond a companion tag string.
 */
package egl

import app.egl.EglContextWrapper
import app.egl2.EglSurface

abstract class EglSurfaceBase(eglCore: EglContextWrapper, eglSurface: EglSurface) : EglSurfaceHolder(eglCore, eglSurface) {

    companion object {
        private val TAG: String = EglSurface::class.java.simpleName
    }
}
