/*
 * Keeps four int slots plus texture and framebuffer ids, both starting at -1.
 */
package app.egl

abstract class GlStateCache {
    private val values: IntArray = IntArray(4)
    private var boundTexture: Int = -1
    private var boundFramebuffer: Int = -1
}
