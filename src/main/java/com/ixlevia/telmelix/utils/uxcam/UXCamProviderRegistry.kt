/*
 * Holds at most one UXCamProvider and forwards start and short-break calls to it; both calls do
 * nothing until one is set.
 */
package com.ixlevia.telmelix.utils.uxcam

object UXCamProviderRegistry {
    private var provider: UXCamProvider? = null

    @JvmStatic
    fun setProvider(uxCamProvider: UXCamProvider) {
        provider = uxCamProvider
    }

    @JvmStatic
    fun setAllowShortBreak(allow: Boolean) {
        provider?.allowShortBreak(allow)
    }

    @JvmStatic
    fun startProvider() {
        provider?.start()
    }
}
