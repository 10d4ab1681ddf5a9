package app.rtb.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import app.mraid.DisplayHelper
import app.mraid.MraidGlobals

import device.AppInfo
import device.GeoLocationHelper

import sdk.SdkInitState

import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Singleton that performs one-time SDK initialization: SDK state, location helper, app info, MRAID helpers, and OMID script loading.
 */
object SdkInitializer {
    private var initialized = false

    /**
     * Initializes the RTB SDK foundation: SDK state, geo location helper, app info, MRAID helpers, and OMID script loading.
     *
     * Safe to call multiple times; only the first call has effect.
     *
     * @param context The Android context used to read application info and services.
     * @throws PackageManager.NameNotFoundException If the application package info cannot be read.
     * @throws IOException If loading the OMSDK script asset fails.
     */
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    fun initialize(context: Context) {
        if (initialized) {
            return
        }

        // Set before the steps below run, so if any step throws, later calls still return early
        // and the setup is not retried.
        initialized = true

        // set up SDK state
        SdkInitState.initialize(context)

        // sets up geolocation helper
        GeoLocationHelper.appContext = WeakReference(context.applicationContext)
        // The cast to a non-null LocationManager throws if getSystemService returns null.
        GeoLocationHelper.locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // sets up ApplicationInfo
        val applicationInfo = context.packageManager.getApplicationInfo(
            context.applicationContext.packageName, 0
        )
        context.applicationContext.packageName
        // Both appName and versionName are read from the application context's package manager,
        // using the package's own name.
        AppInfo.appName = context.applicationContext.packageManager.getApplicationLabel(applicationInfo)
            .toString()
        AppInfo.versionName = context.applicationContext.packageManager
            .getPackageInfo(context.applicationContext.packageName, 0).versionName

        // sets up some MRAID WebView helpers
        if (MraidGlobals.logger == null) {
            // An existing logger is kept; one is only created when none is set.
            MraidGlobals.logger = DisplayHelper(context)
        }
        MraidGlobals.enabled = true

        // configure OMID
        OmidHelper.loadScript(context)
    }
}
