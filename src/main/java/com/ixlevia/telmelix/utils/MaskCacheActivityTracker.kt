package com.ixlevia.telmelix.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import logging.Logger2

/**
 * Tracks mask settings activity lifecycle to properly clear segmentation mask cache
 * Clears cache when users exit mask settings-related activities, but survives configuration changes
 */
class MaskCacheActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Holds the simple class name of the last paused activity that can host MaskSettingsViewModel;
     * a later such activity replaces it.
     */
    private var maskActivityName = ""

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {
        // Check if this is a mask settings hosting activity
        // by using ViewModelFactory to determine if this activity should host mask settings
        if (activity is AppCompatActivity &&
            ViewModelFactory().canCreateViewModel(activity, MaskSettingsViewModel::class.java)
        ) {
            maskActivityName = activity.javaClass.simpleName
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Only clear if this activity is finishing (user exit) and not due to configuration change
        if (activity.isFinishing && activity.javaClass.simpleName == maskActivityName) {
            Logger2.instance.log("Clearing segmentation mask cache")
            SegmentationMaskCache.clear()
        }
    }
}
