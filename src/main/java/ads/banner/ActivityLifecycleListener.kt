/*
 * Reports that the user has come back to the app after a banner click opened an outside activity.
 * The click path registers this listener. The first resume of any activity then unregisters it and
 * posts the return notice to the banner's delegate.
 */
package ads.banner

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

internal class ActivityLifecycleListener(
    val context: Context,
    val view: BannerView
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}

    // Fires once, when the user comes back after an opened URL.
    override fun onActivityResumed(activity: Activity) {
        val applicationContext = context.applicationContext
        if (applicationContext is Application) {
            // Removing the listener before posting stops later resumes from sending the notice
            // again until another click registers it. The Application check matches the one made
            // at registration.
            applicationContext.unregisterActivityLifecycleCallbacks(this)
        }

        // Posting defers the delegate call to the main looper's queue, after this lifecycle
        // dispatch has finished.
        view.mainHandler.post(
            Runnable { notifyBannerResumed(view) }
        )
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    companion object {

        private fun notifyBannerResumed(view: BannerView) {
            view.delegate.onReturnedToApplication(view.networkName)
        }


    }

}
