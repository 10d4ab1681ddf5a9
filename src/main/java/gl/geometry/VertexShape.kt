package gl.geometry

import app.egl.GlStateCache
import app.egl.GlUtils
import app.egl2.copyMatrix
import java.nio.FloatBuffer

/**
 * An OpenGL shape that is rendered by streaming in array buffer.
 *
 */
abstract class VertexShape : GlStateCache() {

    /**
     * Incremented by markUpdated, so comparing two readings shows whether the vertices changed in
     * between.
     */
    var updateCount: Int = 0
        private set

    /**
     * The number of vertices that will be next rendered.
     */
    open val vertexCount: Int get() = buffer.limit() / componentCount

    /**
     * Number of floats that specify the coordinates of a single vertex.
     */
    abstract val componentCount: Int

    /**
     * Stride for a stream vertex array: number of bytes from beginning of one vertex to the next
     * (4 bytes per float).
     */
    open val stride: Int get() = componentCount * 4

    val vertexData = GlUtils.IDENTITY_MATRIX.copyMatrix()

    /**
     * The buffer from which vertices are read when drawing this shape by in-memory array buffer.
     */
    abstract val buffer: FloatBuffer

    /**
     * Draws this shape.
     */
    abstract fun draw()

    protected fun markUpdated() {
        updateCount++
    }
}
