/*
 * Reports the component of the activity currently in front, preferring the activity last resumed,
 * recorded by the lifecycle callbacks that register installs, and otherwise asking ActivityManager
 * for the top activity of the first running task. The weak reference is the only shared state: the
 * callbacks set it on resume and clear it on pause, and findTopComponent reads it first. Without a
 * call to register, only the ActivityManager path is used.
 */
package app.activity

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Bundle

import com.criteo.publisher.util.PreconditionsUtil

import java.lang.ref.WeakReference

open class ActivityTracker(private val appContext: Context) {
    /**
     * Weak so that a recorded activity does not keep it from being garbage collected; it holds
     * null before the first resume and after that activity pauses.
     */
    private var activityRef = WeakReference<Activity?>(null)

    open fun findTopComponent(): ComponentName? {
        val safeActivity = activityRef.get()
        if (safeActivity != null) {
            return safeActivity.componentName
        }

        val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        if (!PreconditionsUtil.isNotNull(activityManager)) {
            return null
        }

        // A SecurityException is passed to PreconditionsUtil.throwOrLog and then treated like an empty task list.
        val runningTasks = try {
            activityManager.getRunningTasks(1)
        } catch (e: SecurityException) {
            PreconditionsUtil.throwOrLog(e)
            null
        }
        if (runningTasks.isNullOrEmpty()) {
            return null
        }

        // Only a top activity from this app's package is returned
        val componentName = runningTasks.firstOrNull()?.topActivity
        return if (componentName?.packageName?.startsWith(appContext.packageName) == true) {
            componentName
        } else {
            null
        }
    }

    open fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityResumed(activity: Activity) {
                    activityRef = WeakReference(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    // Only the recorded activity clears the reference, so a late pause of an older
                    // activity after a newer one resumed keeps the newer record.
                    if (activity == activityRef.get()) {
                        activityRef = WeakReference(null)
                    }
                }

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {}
            }
        )
    }
}
