/*
 * Allocates direct buffers in native byte order.
 */
package app.gl.buffer

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Size is in bytes, so floatBuffer(3) asks here for 12.
 */
fun byteBuffer2(size: Int): ByteBuffer = ByteBuffer.allocateDirect(size)
    .order(ByteOrder.nativeOrder())
    .apply { limit(capacity()) }

// 4 bytes per float
fun floatBuffer(size: Int): FloatBuffer = byteBuffer2(size * 4).asFloatBuffer()
