/*
 * Nullable EGLDisplay wrapper; equality and hashing follow the wrapped handle.
 */
package app.egl2

import android.opengl.EGLDisplay

data class EglDisplay(val native: EGLDisplay?)
