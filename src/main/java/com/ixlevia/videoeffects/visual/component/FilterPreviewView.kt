/*
 * Plays ExoPlayer video through an OpenGL texture view, optionally using one half of each decoded
 * frame as an alpha mask for the other half, then layers TextureOverlay objects on top. The GL
 * thread creates a SurfaceTexture and hands it to the main thread, where it is wrapped in a
 * Surface that the player decodes into. Each frame-available callback sets a flag and requests a
 * render. The draw then latches the image, looks up a frame number in a queue filled by the
 * player's metadata callback, draws the video quad, and chains visible layers through two
 * offscreen framebuffers. Player and surface changes and detach cleanup run on the main thread
 * through a Handler, and secure mode adds the protected-content attribute to both the EGL context
 * and the window surface.
 */
package com.ixlevia.videoeffects.visual.component

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.GlProgram
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.TimedValueQueue
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import com.ixlevia.videoeffects.data.FilterOptions
import com.otaliastudios.opengl.texture.GlTexture
import com.smaato.sdk.core.mvvm.model.om.CwF.VKXMtk
import logging.Logger2
import render.bitmap.TextureOverlay
import java.io.IOException
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * The requireSecureContext flag reaches both EGL factories, so the context and the window surface
 * are always created in the same mode.
 */
class FilterPreviewView(context: Context, requireSecureContext: Boolean) : GLTextureView(context) {

    // EGL_PROTECTED_CONTENT_EXT
    private val contextAttribute = 0x32C0
    /**
     * The Surface the player decodes into; null until the GL thread has created its SurfaceTexture
     * and the main thread has run attachSurfaceTexture.
     */
    private var surface: Surface? = null
    private var surfaceTexture: SurfaceTexture? = null
    private val renderer = FrameRenderer()

    /**
     * The setter detaches the surface and metadata listener from the previous player before
     * attaching them to the new one, so two players never feed the same renderer. Assigning the
     * same instance again returns early, which avoids a needless clear-and-set. If surface is
     * still null here, attachSurfaceTexture later passes the real surface to whichever player is
     * current.
     */
    var player: ExoPlayer? = null
        set(player) {
            if (player === field) {
                return
            }

            field?.clearVideoSurface(surface)
            field?.clearVideoFrameMetadataListener(renderer)
            field = player
            field?.setVideoFrameMetadataListener(renderer)
            field?.setVideoSurface(surface)
        }

    /**
     * Width over height of the source; above 1 the mask shader reads colour and alpha side by
     * side, otherwise top and bottom.
     */
    var sourceRatio = 0f
    private val mainHandler = Handler(Looper.getMainLooper())

    private val filterOptionsByUuid: MutableMap<UUID, FilterOptions> = LinkedHashMap()
    var useMask = false
    /**
     * timeStart and timeEnd use -1 when unset.
     */
    var timeStart  = -1L
    var timeEnd = -1L

    init {
        setEGLContextClientVersion(2)
        // Eight bits per RGBA channel with no depth or stencil buffer; the alpha channel lets
        // blended and masked pixels stay translucent.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)

        setEGLContextFactory(ContextFactory(requireSecureContext, this))
        setEGLWindowSurfaceFactory(SurfaceFactory(requireSecureContext, this))

        setRenderer(renderer)
        // With RENDERMODE_WHEN_DIRTY, frames are drawn only when requestRender is called, which
        // the SurfaceTexture frame callback does.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)

        // A non-opaque view lets whatever is behind it show through pixels whose alpha is below 1.
        isOpaque = false
    }

    /**
     * Called from the GL thread, but the body runs on the main thread, so the surface fields and
     * player calls are touched from one thread.
     */
    private fun attachSurfaceTexture(surfaceTexture: SurfaceTexture) {
        mainHandler.post {
            val oldSurfaceTexture = this.surfaceTexture
            val oldSurface = surface
            this.surfaceTexture = surfaceTexture
            surface = Surface(surfaceTexture)
            // The old pair is released only after the fields and the player point at the new one.
            player?.setVideoSurface(surface)
            releaseSurfaces(oldSurfaceTexture, oldSurface)
        }
    }

    private fun releaseSurfaces(
        surfaceTexture: SurfaceTexture?,
        surface: Surface?
    ) {
        surfaceTexture?.release()
        surface?.release()
    }

    /**
     * Re-registers the metadata listener that onDetachedFromWindow clears, so a view that is
     * detached and attached again keeps receiving frame numbers.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mainHandler.post {
            player?.setVideoFrameMetadataListener(renderer)
        }
    }

    /**
     * The player's surface is set to null before the old Surface and SurfaceTexture are released,
     * so the player does not keep decoding into a released surface. The fields are nulled
     * afterwards so a later attach does not release them a second time.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.post {
            renderer.releaseGlResources()
            filterOptionsByUuid.clear()
            player?.clearVideoFrameMetadataListener(renderer)
            player?.setVideoSurface(null)
            if (surface != null) {
                releaseSurfaces(surfaceTexture, surface)
                surfaceTexture = null
                surface = null
            }
        }
    }

    class ContextFactory constructor(
        private val secure: Boolean,
        private val view: FilterPreviewView
    ) : GLTextureView.EGLContextFactory {
        private val egLContextClientVersion = 2
        /**
         * Without secure mode the attribute list only requests client version 2, matching
         * setEGLContextClientVersion(2). Secure mode inserts the protected-content attribute with
         * EGL_TRUE before EGL_NONE.
         */
        override fun createContext(egl: EGL10?, display: EGLDisplay?, eglConfig: EGLConfig?): EGLContext? {
            val attributes = if (!secure) {
                intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    egLContextClientVersion,
                    EGL14.EGL_NONE
                )
            } else {
                intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    egLContextClientVersion,
                    view.contextAttribute,
                    EGL14.EGL_TRUE,
                    EGL14.EGL_NONE
                )
            }
            // EGL_NO_CONTEXT means the new context shares no objects with any other context.
            return egl?.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes)
        }

        override fun destroyContext(egl: EGL10?, display: EGLDisplay?, context: EGLContext?) {
            egl?.eglDestroyContext(display, context)
        }
    }

    class SurfaceFactory constructor(
        private val secure: Boolean,
        private val view: FilterPreviewView
    ) : GLTextureView.EGLWindowSurfaceFactory {
        override fun createSurface(
            egl: EGL10?,
            display: EGLDisplay?,
            config: EGLConfig?,
            nativeWindow: Any?
        ): EGLSurface? {
            // The window surface must also carry the protected attribute in secure mode; it is
            // only added when the context has it.
            val attributes =
                if (secure) {
                    intArrayOf(
                        view.contextAttribute, EGL14.EGL_TRUE,
                        EGL14.EGL_NONE
                    )
                } else {
                    intArrayOf(EGL14.EGL_NONE)
                }
            return egl?.eglCreateWindowSurface(display, config, nativeWindow, attributes)
        }

        override fun destroySurface(egl: EGL10?, display: EGLDisplay?, surface: EGLSurface?) {
            egl?.eglDestroySurface(display, surface)
        }
    }

    /**
     * Runs on two threads. onVideoFrameAboutToBeRendered is called by the player, while the
     * Renderer callbacks run on the GL thread. They share only the timestamps queue and the
     * frameAvailable flag.
     */
    inner class FrameRenderer : GLTextureView.Renderer, VideoFrameMetadataListener {
        /**
         * Overlay layers keyed by UUID; a mutable map keeps insertion order, which is the order
         * layers are composited.
         */
        private val layersByUuid = mutableMapOf<UUID, TextureOverlay>()
        private var glTexture: GlTexture? = null
        private var surfaceTexture: SurfaceTexture? = null
        private val frameAvailable = AtomicBoolean()
        private var shaderProgram: GlProgram? = null
        private val timestamps = TimedValueQueue<Long>()
        private val transformMatrix = FloatArray(16)
        /**
         * Holds whatever the timestamps lookup last returned, which is keyed on frame numbers.
         * When a lookup yields null, the previous value is kept, so layers keep using the last
         * known position.
         */
        private var lastTimestamp = C.TIME_UNSET
        private var viewWidth = 0
        private var viewHeight = 0

        /**
         * Two offscreen framebuffers, each with its colour attachment at the same index of
         * textureIds, for ping-pong compositing.
         */
        private val framebufferIds = IntArray(2)
        private val textureIds = IntArray(2)

        override fun onVideoFrameAboutToBeRendered(
            frameNumber: Long,
            unadjustedFrameReleaseTimeNs: Long,
            format: Format,
            mediaFormat: MediaFormat?
        ) {
            // Keys the frame number by the unadjusted release time, so the draw can later match it
            // against the SurfaceTexture timestamp.
            timestamps.add(unadjustedFrameReleaseTimeNs, frameNumber)
        }

        override fun onDrawFrame(gl: GL10?) {
            // Source-over blending is enabled on every draw, so translucent overlay pixels mix
            // with what is already in the target buffer.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            // The shader is built lazily on the first draw because it needs a current GL context.
            // If building fails, shaderProgram stays null and the checkNotNull below throws.
            if (shaderProgram == null) {
                initShader()
            }

            // compareAndSet consumes the flag atomically, so a callback arriving during this draw
            // sets it again and is not lost. Several callbacks before one draw produce a single
            // updateTexImage.
            if (frameAvailable.compareAndSet(true, false)) {
                val surfaceTexture = Assertions.checkNotNull(surfaceTexture)
                surfaceTexture.updateTexImage()
                val timestamp = surfaceTexture.timestamp
                val frameNumber = timestamps.g(timestamp)
                if (frameNumber != null) {
                    lastTimestamp = frameNumber
                }
                // The transform matrix is refreshed only when a new image is latched. Otherwise
                // the previous matrix is reused with the same image.
                surfaceTexture.getTransformMatrix(transformMatrix)
            }

            try {
                GlUtil.checkGlError()
            } catch (e: GlUtil.GlException) {
                Logger2.d("Failed to populate the texture", e)
            }

            val shaderProgram = Assertions.checkNotNull(shaderProgram)
            shaderProgram.use()
            shaderProgram.setSamplerTexIdUniform(
                "sTexture",
                glTexture?.id ?: 0,
                0
            )
            shaderProgram.setFloatsUniform("uTexMatrix", transformMatrix)
            shaderProgram.setIntUniform("useMask", if (useMask) 1 else 0)
            shaderProgram.setIntUniform("orientation", if (sourceRatio > 1f) 1 else 0)
            // Always 0 here, so the vertex shader passes positions through and uMVPMatrix is never
            // read.
            shaderProgram.setIntUniform("applyTransform", 0)

            try {
                shaderProgram.bindAttributesAndUniforms()
            } catch (e: GlUtil.GlException) {
                Logger2.d("Failed to update the shader program", e)
            }

            // With no visible layer the video goes straight to the screen. Otherwise it goes into
            // framebufferIds[0], whose texture textureIds[0] is what the first layer reads.
            if (layersByUuid.values.any { it.isVisibleAt(lastTimestamp) }) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0])
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            }

            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

            val numActiveLayers = layersByUuid.values.count { it.isVisibleAt(lastTimestamp) }

            // Layers ping-pong between the two offscreen buffers; the last one draws to the screen.
            layersByUuid.filterValues {
                val result = it.isVisibleAt(lastTimestamp)
                result
            }.values.forEachIndexed { i, it ->
                if (i == numActiveLayers - 1) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                } else {
                    // Each layer reads textureIds[i % 2] and writes the other buffer, and the last
                    // layer writes the screen. With three visible layers: i=0 reads tex0 and
                    // writes fb1, i=1 reads tex1 and writes fb0, i=2 reads tex0 and writes the
                    // screen. With one visible layer, i=0 is last, so it reads tex0 and draws to
                    // the screen.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[1 - i % 2])
                }
                // setOpacity receives the texture holding the composite so far.
                it.setOpacity(textureIds[i % 2])
                it.draw(lastTimestamp)
            }

            try {
                GlUtil.checkGlError()
            } catch (e: GlUtil.GlException) {
                Logger2.d( "Failed to draw a frame", e)
            }
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            // An unchanged size skips the work, since the attached textures are already allocated
            // at that size.
            if (viewWidth == width && viewHeight == height) {
                return
            }
            GLES20.glViewport(0, 0, width, height)
            // A size of 0x0 marks "no GL objects yet". This holds on first use and after
            // releaseGlResources resets it, so framebuffer and texture names are generated only
            // then. Later size changes reuse the existing names.
            if (viewWidth == 0 && viewHeight == 0) {
                repeat(2) {
                    GLES20.glGenFramebuffers(1, framebufferIds, it)
                    GLES20.glGenTextures(1, textureIds, it)
                }
            }
            viewWidth = width
            viewHeight = height
            // Each texture is reallocated at the new size with no pixel data. For example, a
            // change from 1080x1920 to 1920x1080 reallocates both textures at 1920x1080 without
            // new names.
            repeat(2) {
                GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[it])
                GLES20.glTexImage2D(
                    GL10.GL_TEXTURE_2D,
                    0,
                    GL10.GL_RGBA,
                    width,
                    height,
                    0,
                    GL10.GL_RGBA,
                    GL10.GL_UNSIGNED_BYTE,
                    null
                )
                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE.toFloat()
                )
                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE.toFloat()
                )
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[it])
                GLES20.glFramebufferTexture2D(
                    GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D,
                    textureIds[it],
                    0
                )
                // Texture and framebuffer bindings are reset to 0 so later drawing does not write
                // into the offscreen buffers by accident.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                try {
                    GlUtil.checkGlError()
                } catch (e: GlUtil.GlException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * If GlTexture throws, glTexture stays null and the SurfaceTexture is created on texture
         * name 0. The frame callback can come from another thread, which is why it only sets an
         * atomic flag and calls requestRender.
         */
        @Synchronized
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            try {
                glTexture = GlTexture()
            } catch (e: GlUtil.GlException) {
                Logger2.d(VKXMtk.galHwHBEgjk, e)
            }
            val surfaceTexture = SurfaceTexture(glTexture?.id ?: 0).apply {
                setOnFrameAvailableListener {
                    frameAvailable.set(true)
                    this@FilterPreviewView.requestRender()
                }
            }
            this.surfaceTexture = surfaceTexture
            surfaceTexture.let {
                attachSurfaceTexture(it)
            }
        }

        /**
         * Returns early when the size is 0x0, because no framebuffers or textures were generated
         * yet. Resetting the size to 0x0 makes the next onSurfaceChanged generate fresh names. The
         * layers are released and cleared here as well.
         */
        fun releaseGlResources() {
            if (viewWidth == 0 || viewHeight == 0) {
                return
            }
            GLES20.glDeleteTextures(textureIds.size, textureIds, 0)
            GLES20.glDeleteFramebuffers(framebufferIds.size, framebufferIds, 0)
            layersByUuid.forEach {
                it.value.release()
            }
            layersByUuid.clear()
            viewWidth = 0
            viewHeight = 0
        }
        /**
         * An IOException is rethrown as IllegalStateException. A GlException is logged and leaves
         * shaderProgram null, so the next draw tries again.
         */
        private fun initShader() {
            val shaderProgram: GlProgram
            try {
                shaderProgram = GlProgram(VERTEX_SHADER, FRAGMENT_SHADER)
            } catch (e: IOException) {
                throw IllegalStateException(e)
            } catch (e: GlUtil.GlException) {
                Logger2.d( "Failed to initialize the shader program", e)
                return
            }

            this.shaderProgram = shaderProgram
            // Both attributes use four components per vertex, which matches the four-vertex
            // triangle strip drawn in onDrawFrame.
            shaderProgram.setBufferAttribute("aPosition", GlUtil.getNormalizedCoordinateBounds(), 4)
            this.shaderProgram?.setBufferAttribute("aTextureCoord", GlUtil.getTextureCoordinateBounds(), 4)


            // These parameters apply to whichever texture is bound to GL_TEXTURE_2D when
            // initShader runs.
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_REPEAT.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_REPEAT.toFloat()
            )
            try {
                GlUtil.checkGlError()
            } catch (e: GlUtil.GlException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * When useMask is 1 the texture coordinate is squeezed into half the frame. With
         * orientation 1, an x of 1.0 samples colour at x 0.5 and alpha at x 1.0, i.e. the left and
         * right halves. With orientation 0 the same split applies to y, giving top and bottom
         * halves.
         */
        private const val VERTEX_SHADER = """
            precision mediump int;
            uniform mat4 uMVPMatrix;
            uniform mat4 uTexMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTextureCoord;
            varying vec2 vTextureCoord;
            varying vec2 vTextureCoordAlpha;
            uniform int useMask;
            uniform int orientation;
            uniform int applyTransform;
            void main() {
                if (applyTransform == 1) {
                    gl_Position = uMVPMatrix * aPosition;
                } else {
                    gl_Position = aPosition;
                }
                if (useMask == 1) {
                    if (orientation == 1) {
                        vTextureCoord.x = (uTexMatrix * aTextureCoord).x * 0.5;
                        vTextureCoord.y = (uTexMatrix * aTextureCoord).y;
                        vTextureCoordAlpha.x = (uTexMatrix * aTextureCoord).x * 0.5 + 0.5;
                        vTextureCoordAlpha.y = (uTexMatrix * aTextureCoord).y;
                    } else {
                        vTextureCoord.x = (uTexMatrix * aTextureCoord).x;
                        vTextureCoord.y = (uTexMatrix * aTextureCoord).y * 0.5;
                        vTextureCoordAlpha.x = (uTexMatrix * aTextureCoord).x;
                        vTextureCoordAlpha.y = (uTexMatrix * aTextureCoord).y * 0.5 + 0.5;
                    }
                } else {
                    vTextureCoord = (uTexMatrix * aTextureCoord).xy;
                    vTextureCoordAlpha = (uTexMatrix * aTextureCoord).xy;
                }
            }
"""

        /**
         * In mask mode the output alpha is the green channel sampled from the mask half. Without
         * the mask, the video colour is written unchanged, including its own alpha.
         */
        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            precision mediump int; 
            uniform samplerExternalOES sTexture;
            uniform sampler2D filterDataTexture;
            uniform int useMask;
            varying vec2 vTextureCoord;
            varying vec2 vTextureCoordAlpha;
            void main () {
                vec4 color = texture2D(sTexture, vTextureCoord);
                vec4 alpha = texture2D(sTexture, vTextureCoordAlpha);
                if (useMask == 1) {
                    gl_FragColor = vec4(color.r, color.g, color.b, alpha.g);
                } else {
                    gl_FragColor = color;
                }
            }
"""
    }
}
