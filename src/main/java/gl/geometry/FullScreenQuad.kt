package gl.geometry

import android.opengl.GLES20
import app.buffers.FloatBufferFactory
import app.egl.GlUtils
import app.egl2.GlConstants
import java.nio.FloatBuffer

/**
 * Vertex buffer for a full-screen quad.
 *
 */
open class FullScreenQuad : TwoComponentShape() {

    private var vertexBuffer: FloatBuffer

    override val buffer: FloatBuffer
        get() = vertexBuffer

    init {
        val floatBuffer = FloatBufferFactory.createFloatBuffer(QUAD_VERTICES.size)
        floatBuffer.put(QUAD_VERTICES)
        // clear sets the position back to 0 and the limit to capacity, so all 8 floats count as 4
        // vertices.
        floatBuffer.clear()

        vertexBuffer = floatBuffer
    }

    override fun draw() {
        // Draw the quad.
        GlUtils.checkGlError("glDrawArrays start")
        GLES20.glDrawArrays(GlConstants.triangleStrip, 0, vertexCount)
        GlUtils.checkGlError("glDrawArrays end")
    }

    /**
     * Writes the corners of the quad spanned by the given bounds.
     */
    fun setBounds(left: Float, bottom: Float, right: Float, top: Float) {
        buffer.clear()
        // The order is bottom-left, bottom-right, top-left, top-right, as in QUAD_VERTICES, which
        // gives two triangles when drawn as a strip.
        buffer.put(left)
        buffer.put(bottom)
        buffer.put(right)
        buffer.put(bottom)
        buffer.put(left)
        buffer.put(top)
        buffer.put(right)
        buffer.put(top)
        // flip sets the limit to the 8 written floats and the position to 0 for drawing.
        buffer.flip()

        markUpdated()
    }

    private companion object {
        /**
         * Bottom-left, bottom-right, top-left, top-right: the corner order a triangle strip needs.
         */
        private val QUAD_VERTICES = floatArrayOf(
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
        )
    }
}
