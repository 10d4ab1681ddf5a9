/*
 * Presents frames on a window surface. configure wraps the next stage's surface in an EGL window
 * surface and makes it current. Each render stamps the incoming time and swaps buffers, and
 * release frees the surface and then the EGL context.
 */
package app.filters

import android.opengl.EGL14
import app.egl.EglContextWrapper
import frames.Frame
import frames.Output
import render.RenderState
import render.StageRenderer
import render.Step
import surface.EglWindowSurface

/**
 * Receives frame times and renders them to OpenGL surface.
 */
class SurfaceRenderer : StageRenderer<Long, RenderState, Frame, Output> {

    private val idleState = RenderState
    private val eglCore = EglContextWrapper(EGL14.EGL_NO_CONTEXT, 1)
    private lateinit var surface: EglWindowSurface

    override fun getIdleState() = idleState

    override fun configure(next: Output) {
        super.configure(next)
        // configure must run before render or release, because surface is lateinit and reading it
        // unset throws.
        surface = EglWindowSurface(eglCore, next.surface!!, false)
        surface.makeCurrent()
    }

    override fun render(state: Step.Running<Long>, fresh: Boolean): Step<Frame> {
        if (state is Step.Finished) {
            return Step.Finished(Frame.empty())
        }
        // Set the presentation time stamp according to the timestamp.
        surface.setPresentationTime(state.value * 1000)
        // With the factor of 1000, an incoming value of 33333 is stamped as 33333000.
        surface.swapBuffers()
        return Step.Running(Frame.empty())
    }

    override fun release() {
        // The surface is released before the context it was created from.
        surface.release()
        eglCore.release()
    }

}
