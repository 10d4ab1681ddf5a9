/*
 * Bounds a stretch of work with begin, then end; the use extension wraps a block this way.
 */
package app.egl

interface EglScope {
    fun end()
    fun begin()
}
