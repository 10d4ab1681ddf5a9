/*
 * Nullable EGLSurface wrapper, compared by its wrapped handle as a data class.
 */
package app.egl2

import android.opengl.EGLSurface

data class EglSurface(val native: EGLSurface?)
