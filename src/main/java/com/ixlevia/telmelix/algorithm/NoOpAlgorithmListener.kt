/*
 * Implements onError, onPixelsReady and onMessage as empty bodies, so subclasses override only
 * what they need.
 */
package com.ixlevia.telmelix.algorithm

open class NoOpAlgorithmListener : PixelTaskListener {
    override fun onError(e: Throwable) {}
    override fun onPixelsReady(pixels: IntArray?, width: Int, height: Int) {
    }

    override fun onMessage(message: String?) {}

}
