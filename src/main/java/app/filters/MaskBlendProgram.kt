/*
 * Draws an external texture with a selectable blend mode, and can treat each frame as packed
 * colour plus alpha. The constructor's blendMode string picks the GL blend function used at draw
 * time. For "mask", it also makes the shader split the frame into halves. setRatio stores the
 * frame's aspect ratio, which chooses whether that split is side by side or stacked. Each draw
 * sets the uniforms and the blend state after the base program's own setup.
 */
package app.filters

import android.opengl.GLES20
import android.opengl.GLES30
import com.otaliastudios.opengl.program.b_2
import gl.geometry.VertexShape

class MaskBlendProgram(private val blendMode: String) : b_2(VERTEX_SHADER, FRAGMENT_SHADER) {

    /**
     * Aspect ratio of the source frame; at the default 0 the top and bottom split is used.
     */
    private var ratio: Float = 0f

    override fun k(drawable: VertexShape, modelViewProjectionMatrix: FloatArray) {
        super.k(drawable, modelViewProjectionMatrix)
        val samplerHandle = GLES20.glGetUniformLocation(g(), "sTexture")
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glUniform1i(samplerHandle, 0)
        val useMaskHandle = GLES20.glGetUniformLocation(g(), "useMask")
        val applyTransformHandle = GLES20.glGetUniformLocation(g(), "applyTransform")
        val orientationHandle = GLES20.glGetUniformLocation(g(), "orientation")
        // Only "mask" splits the frame; every other mode samples it whole.
        GLES20.glUniform1i(useMaskHandle, if (blendMode == "mask") 1 else 0)
        // Wider than tall: colour and alpha halves sit side by side, else one above the other.
        GLES20.glUniform1i(orientationHandle, if (ratio > 1.0f) 1 else 0)
        // applyTransform is always 1 here, so the vertex shader always multiplies by uMVPMatrix.
        GLES20.glUniform1i(applyTransformHandle, 1)
        GLES20.glUniform1i(samplerHandle, 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        // The equation is reset to add on every draw because darken and lighten switch it to min
        // or max, and GL keeps that state for later draws.
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD)
        // Unlisted modes, "mask" among them, fall back to ordinary source-alpha blending.
        when (blendMode) {
            "screen" -> GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR)
            "multiply" -> GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO)
            "darken" -> {
                // GL_MIN ignores the factors and keeps the smaller value per channel, so source
                // 0.7 over destination 0.4 gives 0.4.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE)
                GLES20.glBlendEquation(GLES30.GL_MIN)
            }
            "lighten" -> {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE)
                GLES20.glBlendEquation(GLES30.GL_MAX)
            }
            "addition" -> GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE)
            "overlay" -> GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)
            else -> GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }
    }

    /**
     * Read on every draw to pick the split direction, so it should be set before drawing a mask
     * frame.
     */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
    }

    companion object {
        /**
         * In mask mode with orientation 1, x is halved for colour and halved plus 0.5 for alpha,
         * so x 0.8 samples colour at 0.4 and alpha at 0.9. Orientation 0 does the same on y.
         */
        private const val VERTEX_SHADER = "precision mediump int;uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvarying vec2 vTextureCoordAlpha;\nuniform int useMask;uniform int orientation;uniform int applyTransform;void main() {\n   if (applyTransform == 1) {       gl_Position = uMVPMatrix * aPosition;\n   } else {       gl_Position = aPosition;\n   }   if (useMask == 1) {       if (orientation == 1) {           vTextureCoord.x = (uTexMatrix * aTextureCoord).x * 0.5;\n           vTextureCoord.y = (uTexMatrix * aTextureCoord).y;\n           vTextureCoordAlpha.x = (uTexMatrix * aTextureCoord).x * 0.5 + 0.5;\n           vTextureCoordAlpha.y = (uTexMatrix * aTextureCoord).y;\n       } else {           vTextureCoord.x = (uTexMatrix * aTextureCoord).x;\n           vTextureCoord.y = (uTexMatrix * aTextureCoord).y * 0.5;\n           vTextureCoordAlpha.x = (uTexMatrix * aTextureCoord).x;\n           vTextureCoordAlpha.y = (uTexMatrix * aTextureCoord).y * 0.5 + 0.5;\n       }   } else {       vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n       vTextureCoordAlpha = (uTexMatrix * aTextureCoord).xy;\n   }}\n"

        /**
         * In mask mode the green channel of the alpha half becomes the output alpha; otherwise the
         * sampled colour is passed through unchanged.
         */
        private const val FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;precision mediump int;uniform samplerExternalOES sTexture;uniform sampler2D filterDataTexture;uniform int useMask;varying vec2 vTextureCoord;varying vec2 vTextureCoordAlpha;\nvoid main () {   vec4 color = texture2D(sTexture, vTextureCoord);   vec4 alpha = texture2D(sTexture, vTextureCoordAlpha);   if (useMask == 1) {       gl_FragColor = vec4(color.r, color.g, color.b, alpha.g);   } else {       gl_FragColor = color;   }}"
    }

}
