/*
 * Uncrop states, each fixing the inProgress and showAd flags; only Idle is not in progress.
 */
package com.ixlevia.telmelix.visual.viewmodel.uncrop

sealed class UncropState(val inProgress: Boolean, val showAd: Boolean) {
    object Idle : UncropState(inProgress = false, showAd = false)

    /**
     * Normal processing of the image
     */
    object Processing : UncropState(inProgress = true, showAd = false)

    /**
     * Differs from Processing only by showAd.
     */
    object ProcessingWithAd : UncropState(inProgress = true, showAd = true)
}
