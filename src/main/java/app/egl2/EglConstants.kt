/*
 * EGL attribute and bit constants, plus wrapped empty-handle sentinels for the egl2 code.
 */
package app.egl2

import android.opengl.EGL14

val eglOne = 1
val eglSuccess = 0x3000
val eglRenderableType = 0x3040
val eglNone = 0x3038
private val eglWidth = 0x3057
private val eglHeight = 0x3056
private val eglRead = 0x305A
private val eglDraw = 0x3059
val eglSurfaceType = 0x3033
val eglClientVersion = 0x3098

val version4 = EGL14.EGL_OPENGL_ES2_BIT
val eglRedSize = 0x3024
val eglGreenSize = 0x3023
val eglBlueSize = 0x3022
val eglAlphaSize = 0x3021

val openGlEs3Bit = 0x40

val eglWindowBit = EGL14.EGL_WINDOW_BIT
/**
 * The wrappers are data classes, so these sentinels match wrapped EGL handles by == on the native
 * value.
 */
val noDisplay = EglDisplay(EGL14.EGL_NO_DISPLAY)
val noContext = EglContext(EGL14.EGL_NO_CONTEXT)
val noSurface = EglSurface(EGL14.EGL_NO_SURFACE)
