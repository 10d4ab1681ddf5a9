/*
 * Applies a per-channel colour lookup to a source texture. The constructor uploads the lookup
 * bitmap into a texture of its own on unit 1. Each draw binds the caller-supplied source texture
 * to unit 0 and the lookup to unit 1, and l() deletes the lookup texture. setSourceTexture must
 * supply a texture id before drawing, because the source starts at 0. The constructor issues GL
 * calls, so it needs a current GL context.
 */
package app.filters

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import com.otaliastudios.opengl.program.b_2
import gl.geometry.VertexShape

class LookupFilterProgram(filterBitmap: Bitmap) : b_2(VERTEX_SHADER, FRAGMENT_SHADER) {

    /**
     * GL name of the uploaded lookup bitmap; this program creates it and deletes it in l().
     */
    private var filterTexture: Int
    /**
     * Id of the image to be filtered; it stays 0 until setSourceTexture is called and is never
     * deleted here.
     */
    private var sourceTexture: Int = 0

    init {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        filterTexture = textures[0]
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterTexture)

        // Clamping keeps lookups at channel values 0.0 and 1.0 on the first and last texels
        // instead of wrapping to the opposite edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        // Nearest filtering returns each lookup entry exactly, without blending it with
        // neighbouring entries.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, filterBitmap, 0)
    }

    override fun k(drawable: VertexShape, modelViewProjectionMatrix: FloatArray) {
        super.k(drawable, modelViewProjectionMatrix)
        val samplerHandle = GLES20.glGetUniformLocation(g(), "sTexture")
        val filterHandle = GLES20.glGetUniformLocation(g(), "filterDataTexture")
        // Unit 0 holds the image to filter and unit 1 the lookup, matching the sampler indices 0
        // and 1 written to sTexture and filterDataTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture)
        GLES20.glUniform1i(samplerHandle, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterTexture)
        GLES20.glUniform1i(filterHandle, 1)
        // The shader always writes alpha 1.0, so this blend reduces to a plain replacement of the
        // destination.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    override fun l() {
        super.l()
        // Only the lookup texture is deleted; the source texture stays with whoever supplied it.
        val resources = intArrayOf(filterTexture)
        GLES20.glDeleteTextures(resources.size, resources, 0)
    }

    /**
     * Stores the id without checking it; the next draw binds whatever id was stored last.
     */
    fun setSourceTexture(sourceTexture: Int) {
        this.sourceTexture = sourceTexture
    }

    companion object {
        /**
         * Positions are transformed by uMVPMatrix and texture coordinates by uTexMatrix, and only
         * the xy of the result is passed on. For example, a pixel with red 0.5 takes its output
         * red from the red channel of the lookup texel at x 0.5.
         */
        private const val VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nuniform int applyTransform;void main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n"

        // Each colour channel is looked up in the first row of filterDataTexture.
        private const val FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;precision mediump int;uniform sampler2D sTexture;uniform sampler2D filterDataTexture;varying vec2 vTextureCoord;void main () {   vec4 color = texture2D(sTexture, vTextureCoord);   vec4 colorR = texture2D(filterDataTexture, vec2(color.r, 0.0));   vec4 colorG = texture2D(filterDataTexture, vec2(color.g, 0.0));   vec4 colorB = texture2D(filterDataTexture, vec2(color.b, 0.0));   gl_FragColor = vec4(colorR.r, colorG.g, colorB.b,  1.0);}"
    }

}
