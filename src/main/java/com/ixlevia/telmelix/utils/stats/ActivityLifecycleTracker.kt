/*
 * Application-wide activity callbacks that log, through Timber and by each activity's simple class
 * name, creation or recreation, resume, pause and destruction. They also keep a count of started
 * activities. When an AppCompatActivity is created, a FragmentLifecycleLogger is attached to its
 * fragment manager so its fragments are logged too. The single tracker comes from obtainInstance.
 */
package com.ixlevia.telmelix.utils.stats

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber

class ActivityLifecycleTracker private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        @Volatile
        private var instance: ActivityLifecycleTracker? = null

        @JvmStatic
        val obtainInstance: ActivityLifecycleTracker
            get() = instance ?: synchronized(this) {
                ActivityLifecycleTracker().also {
                    instance = it
                }
            }
    }

    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so it equals the activities
     * started and not yet stopped.
     */
    private var startedCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val screen = activity.javaClass.simpleName
        // A non-null saved state means the activity is being rebuilt, for example after a
        // configuration change, rather than opened fresh.
        if (savedInstanceState != null) {
            Timber.i("screen_recreated $screen")
        } else {
            Timber.i("screen_created $screen")
        }

        if (activity is AppCompatActivity) {
            val fm = activity.supportFragmentManager
            // Passing true makes the callbacks recursive, so fragments in child fragment managers
            // are logged as well. Each activity gets its own logger.
            fm.registerFragmentLifecycleCallbacks(FragmentLifecycleLogger(), true)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        val screen = activity.javaClass.simpleName
        Timber.i("screen_destroyed $screen")
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        val screen = activity.javaClass.simpleName
        Timber.i("screen_resumed $screen")
    }

    override fun onActivityPaused(activity: Activity) {
        val screen = activity.javaClass.simpleName
        Timber.i("screen_paused $screen")
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // nothing
    }
}
