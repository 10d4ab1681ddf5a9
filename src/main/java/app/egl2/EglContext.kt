/*
 * Nullable EGLContext wrapper; data class equality compares the wrapped handle.
 */
package app.egl2

import android.opengl.EGLContext

data class EglContext(val native: EGLContext?)
