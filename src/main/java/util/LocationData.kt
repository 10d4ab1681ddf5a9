package util

import android.location.Location

/**
 * The device's last known location as the SDK read it (AdRequestParams reads it when the app holds
 * the location permission). -999.9 stands for an unknown coordinate.
 */
object LocationData {
    @JvmStatic
    var locationPermissionGranted = false

    @JvmStatic
    var hasLocation = false
        private set

    @JvmStatic
    var latitude = -999.9
        private set

    @JvmStatic
    var longitude = -999.9
        private set

    @JvmStatic
    var provider = ""
        private set

    @JvmStatic
    var accuracy = 0f
        private set

    private var fixTime = 0L

    /** Seconds since the location was fixed. */
    @JvmStatic
    val lastFix: Long
        get() = (System.currentTimeMillis() - fixTime) / 1000

    @JvmStatic
    fun setLocation(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        provider = location.provider ?: ""
        accuracy = location.accuracy
        fixTime = location.time
        hasLocation = true
    }
}
