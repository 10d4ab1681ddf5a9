/*
 * Logs configuration changes at debug level, and low-memory and trim-memory signals with their
 * level at warning level, through Timber.
 */
package com.ixlevia.telmelix.utils.stats

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import timber.log.Timber

class ComponentCallbacksLogger : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {
        Timber.d("onConfigurationChanged, newConfig %s", newConfig.toString())
    }

    override fun onLowMemory() {
        Timber.w("onLowMemory")
    }

    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        Timber.w("onTrimMemory, level %s", level)
    }
}
