package app.rtb

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.melnoto.sdk.RTBNativeAd

/**
 * Helper class to take advantage of a life cycle event in the
 * hosting application to know when it is safe to make the final
 * callback.
 */
class NativeAdLifecycleCallbacks(private val nativeAd: RTBNativeAd) : Application.ActivityLifecycleCallbacks {

    /**
     * Only the resume event is used; the other callbacks do nothing.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) { }

    override fun onActivityPaused(activity: Activity) { }

    /**
     * This fires on the next resume of any activity after registration. Unregistering before
     * notifying means later resumes do not call the listener again.
     */
    override fun onActivityResumed(activity: Activity) {
        // Only the first resume is of interest
        if (activity.applicationContext is Application) {
            (activity.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
        }
        // Tell the hosting application that it has been resumed after the ad
        nativeAd.listener?.nativeAdDidResumeAfterAd(nativeAd, nativeAd.tag)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
