package app.egl

import android.opengl.EGLContext
import app.egl2.EglContext

/**
 * [EglBase] created on a shared EGL context; released when finalized.
 */
class EglContextWrapper(
    sharedContext: EGLContext?,
    flags: Int,
) : EglBase(EglContext(sharedContext), flags) {
    fun releaseContext() = super.release()
    /**
     * Also releases from finalize, on the finalizer thread at an unpredictable time; call
     * releaseContext for prompt release.
     */
    protected fun finalize() = releaseContext()

    companion object
}
