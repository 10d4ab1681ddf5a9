package com.zendelia.visx.sdk

import android.view.View

/**
 * The VIS.X SDK's handle on one ad placement, as the publisher holds it: the ad's view, the
 * interstitial's show, the unload and the pause of the ad's videos. AdViewManager is the one that
 * does the work.
 */
abstract class VisxAdManager {
    /** The view that the publisher puts in its layout. */
    abstract val view: View

    abstract fun showInterstitial()

    abstract fun unloadAd()

    abstract fun pauseVideos()
}
