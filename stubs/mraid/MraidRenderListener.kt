/*
 * Stand-in for the RTB (melnoto) SDK's render listener, mraid.MraidRenderListener:
 * the callbacks that its implementations (the banner's RenderErrorListener, the full-screen screen's
 * InterstitialListener) answer.
 */
package mraid

interface MraidRenderListener {
    fun onReady()
    fun onExpand()
    fun onClose()
    fun onResize()
    fun onShowComplete()
    fun onError()
}
