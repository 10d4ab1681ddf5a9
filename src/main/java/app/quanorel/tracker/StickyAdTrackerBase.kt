/*
 * Gives ActionTracker subclasses empty sticky-ad callbacks and leaves every other callback for
 * them to implement.
 */
package app.quanorel.tracker

import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker

abstract class StickyAdTrackerBase : ActionTracker {
    override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}
    override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
    override fun stickyAdClosed(visxAdManager: VisxAdManager) {}
}
