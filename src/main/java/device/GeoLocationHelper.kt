/*
 * Looks up the device's last known location for the latitude and longitude getters, each of which
 * runs its own getLocation call. applicationContext and locationManager must be assigned before
 * any lookup. The result is null when SdkConfig.testMode is false, when no manager is set, when
 * neither location permission is held, when the matching provider is disabled, or when the
 * platform throws SecurityException. Fine permission selects the passive provider; otherwise
 * coarse permission selects the network provider.
 */
package device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import app.rtb.SdkConfig
import java.lang.ref.WeakReference
import app.rtb.util.LogTag
import app.rtb.util.RtbLog

/**
 * Provides the last known device coordinates.
 */
object GeoLocationHelper : LogTag {
    override fun getTag(): String = "RTBGeoHelper"
    /**
     * Held weakly so this object does not keep a Context alive; reading it before it is assigned
     * throws, and getLocation does not catch that error.
     */
    lateinit var applicationContext: WeakReference<Context>
    var locationManager: LocationManager? = null

    /**
     * Latitude of the last known location, or null if unavailable.
     */
    val latitude: Float?
        get() = getLocation()?.latitude?.toFloat()

    /**
     * Longitude of the last known location, or null if unavailable.
     */
    val longitude: Float?
        get() = getLocation()?.longitude?.toFloat()

    /**
     * Returns the last known location if geo tracking is enabled and a location permission is granted.
     */
    fun getLocation(): Location? {
        // The lookup continues only when SdkConfig.testMode is true; any other value returns null
        // at once.
        if (!SdkConfig.testMode) {
            if (RtbLog.isLoggable(Log.VERBOSE)) {
                RtbLog.log(Log.VERBOSE, RtbLog.formatMessage(this, "Geo tracking disabled."))
            }
            return null
        }

        val manager = locationManager ?: run {
            if (RtbLog.isLoggable(Log.ERROR)) {
                RtbLog.log(Log.ERROR, RtbLog.formatMessage(this, "Location Manager not initialized"))
            }
            return null
        }

        return try {
            // A cleared reference yields null, which makes both permission checks false and sends
            // the when to its null branch.
            val ctx = applicationContext.get()
            val hasFine = ctx?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // Fine permission also allows the coarse provider
            val hasCoarse = hasFine ||
                applicationContext.get()?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

            // The order matters: a fine grant is tried with the passive provider first, and if
            // that provider is disabled the coarse branch can still run, because hasCoarse is true
            // whenever hasFine is.
            when {
                hasFine && manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) -> {
                    if (RtbLog.isLoggable(Log.VERBOSE)) {
                        RtbLog.log(Log.VERBOSE, RtbLog.formatMessage(this, "Accessing fine location."))
                    }
                    manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                }
                hasCoarse && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> {
                    if (RtbLog.isLoggable(Log.VERBOSE)) {
                        RtbLog.log(Log.VERBOSE, RtbLog.formatMessage(this, "Accessing coarse location."))
                    }
                    manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
                else -> {
                    if (RtbLog.isLoggable(Log.VERBOSE)) {
                        RtbLog.log(Log.VERBOSE, RtbLog.formatMessage(this, "No location permissions granted."))
                    }
                    null
                }
            }
        } catch (e: SecurityException) {
            if (RtbLog.isLoggable(Log.ERROR)) {
                RtbLog.log(Log.ERROR, RtbLog.formatMessage(this, "Error obtaining location: ${e.message}"))
            }
            if (RtbLog.isLoggable(Log.VERBOSE)) {
                RtbLog.log(Log.VERBOSE, RtbLog.formatMessage(this, "Failed to obtain location."))
            }
            null
        }
    }
}
