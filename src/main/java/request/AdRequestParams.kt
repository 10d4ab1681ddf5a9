/*
 * Gathers device, app, consent, location and screen details from an AdViewManager into a string
 * map of ad request parameters. collectParams first refreshes LocationData from the newest last
 * known location, then reads the advertiser ID and tracking flags and resolves the package, store
 * URL, app name and version. Consent and ID5 values come from the default shared preferences. All
 * values are written into one map owned by the instance, which is returned. AppPackageResolver
 * supplies the package name and prefers the shared cachedPackageName.
 */
package request

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.location.LocationManager
import android.util.Log
import android.webkit.WebView
import androidx.preference.PreferenceManager
import display.DisplayUtils
import ads.manager.view.AdViewManager
import util.LocationData
import app.rtb.SdkConfig
import navigation.UrlHandler

class AdRequestParams {
    private var advertId = ""
    private var appName = ""
    private var storeUrl = ""
    /**
     * Starts at "1" and only ever changes to "0", after a call with isInitialRender set. It is never
     * set back.
     */
    private var dnoTracking: String = "1"
    /**
     * Becomes "1" when the manager reports limited ad tracking, else "0"; it is sent as lmt.
     */
    private var dnoTrackingLimit: String = "0"
    private var latitude = ""
    private var longitude = ""
    /**
     * Seconds: 1800 for interstitials and 900 otherwise. It is used as exp only when
     * SdkConfig.expiry is -1.
     */
    private var refreshInterval: String = "900"

    /**
     * The same map is refilled and returned by every call, so keys from earlier calls stay in it.
     */
    private val params = HashMap<String, String>()

    companion object {
        var instance: AdRequestParams? = null
        // Read by AppPackageResolver. When it is empty, the package name is looked up each time.
        var cachedPackageName = ""
        var lastQuery = ""
    }

    /**
     * A NameNotFoundException from the package lookup for bi or app_ver is not caught and leaves
     * this method.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun collectParams(adViewManager: AdViewManager): HashMap<String, String> {
        // get last known location
        if (adViewManager.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The flag is updated on every call, so it follows the current permission state.
            LocationData.locationPermissionGranted = true
            val locationManager: LocationManager = adViewManager.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val locationGPS: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val locationNetwork: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (locationGPS != null && locationNetwork != null) {
                // The newer fix wins. GPS at time 1000 against network at 900 picks GPS, and equal
                // times pick network.
                if (locationGPS.time > locationNetwork.time) {
                    LocationData.setLocation(locationGPS)
                } else {
                    LocationData.setLocation(locationNetwork)
                }
            } else if (locationGPS != null) {
                LocationData.setLocation(locationGPS)
            } else if (locationNetwork != null) {
                LocationData.setLocation(locationNetwork)
            }
        } else {
            LocationData.locationPermissionGranted = false
            Log.w("VISX_SDK --->", "Location Permission NOT Granted (SDK Check)")
        }

        val advertiserId = adViewManager.advertiserId
        // A null or empty advertiser ID is replaced by a fixed placeholder, so ifa is never empty.
        if (advertiserId == null || advertiserId.isEmpty()) {
            advertId = "00000000-0000-0000-0000-000000000000"
        } else {
            advertId = advertiserId
        }

        // Only an initial render moves dnt to "0"; later calls keep whatever an earlier call set.
        if (adViewManager.isInitialRender) {
            dnoTracking = "0"
        }
        dnoTrackingLimit = if (adViewManager.limitAdTracking) {
            "1"
        } else {
            "0"
        }

        // Read from LocationData even when permission is denied, so lat and lon hold whatever
        // LocationData last held.
        latitude = LocationData.latitude.toString()
        longitude = LocationData.longitude.toString()

        refreshInterval = if (adViewManager.interstitial) {
            "1800"
        } else {
            "900"
        }


        // get User Agent
        val userAgent : String = WebView(adViewManager.context).settings.userAgentString ?: ""
        // Read outside any try, so a failed lookup stops the whole collection.
        val bundleId : String = AppPackageResolver.getAppPackage(adViewManager.context)

        var appStoreUrl = storeUrl
        // Built from the package name only when storeUrl is empty; a failed lookup there leaves
        // asu empty.
        if (appStoreUrl.isEmpty()) {
            try {
                appStoreUrl = "https://play.google.com/store/apps/details?id=" + AppPackageResolver.getAppPackage(adViewManager.context)
            } catch (e: PackageManager.NameNotFoundException) {
                appStoreUrl = ""
                e.printStackTrace()
            }
        }

        var applicationName = appName
        if (applicationName.isEmpty()) {
            // Falls back to a fixed message when UrlHandler returns null.
            applicationName = UrlHandler.getAppName(adViewManager.context as Context) ?: "App name could not be acquired"
        }


        // get App version info
        val packageName = adViewManager.context.packageName
        var appVersion = ""
        // The version is read from the package info; any missing part gives an empty app_ver.
        if (packageName != null) {
            appVersion = adViewManager.context.packageManager?.getPackageInfo(packageName, 0)?.versionName ?: ""
        }

        // get gdpr_applies
        var gdprApplies = "0"
        // Tries an int first. If the stored value has another type, getInt throws and the string
        // read below is used. Both default to "0", meaning not set.
        try {
            gdprApplies = PreferenceManager.getDefaultSharedPreferences(adViewManager.context as Context).getInt("IABTCF_gdprApplies",0).toString()
            Log.d("VISX_SDK --->", "(consent) Retrieve SharedPreference for Key: IABTCF_gdprApplies, Value: $gdprApplies (0: not set)")
        } catch (e: java.lang.Exception) {
            Log.w("VISX_SDK --->", e.message.toString())
            try {
                gdprApplies = PreferenceManager.getDefaultSharedPreferences(adViewManager.context as Context).getString("IABTCF_gdprApplies","0") ?: "0"
                Log.d("VISX_SDK --->", "(consent) Retrieve SharedPreference for Key: IABTCF_gdprApplies, Value: $gdprApplies (0: not set)")
            } catch (e: java.lang.Exception) {
                Log.w("VISX_SDK --->", e.message.toString())
            }
        }

        // get IABTCF_TCString
        val gdprConsent = PreferenceManager.getDefaultSharedPreferences(adViewManager.context as Context).getString("IABTCF_TCString","") ?: ""

        // get screen info
        val screenWidth: String = DisplayUtils.getDisplayMetrics((adViewManager.context as Activity)).widthPixels.toString()
        // Each metric casts the context to Activity, so a context of any other type throws
        // ClassCastException here.
        val screenHeight: String = DisplayUtils.getDisplayMetrics((adViewManager.context as Activity)).heightPixels.toString()
        val pxRatio: String = DisplayUtils.getDisplayMetrics((adViewManager.context as Activity)).density.toString()
        // get sdk_exp
        val expiry: String = if (SdkConfig.expiry != -1) {
            // An expiry of -1 falls back to refreshInterval; an interstitial then sends exp
            // "1800".
            SdkConfig.expiry.toString()
        } else {
            refreshInterval
        }

        // lat lon
        val locationType : String = if (latitude.isNotEmpty() && longitude.isNotEmpty()) {
            "1"
        } else{
            "2"
        }
        // App Orientation
        val orientation = if (adViewManager.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "l"
        } else {
            "p"
        }

        //id5
        var id5 = ""
        // A read failure is only logged, and id5 stays empty.
        try {
            id5 = PreferenceManager.getDefaultSharedPreferences(adViewManager.context as Context).getString("visxSharedID5","") ?: ""
        } catch (e: java.lang.Exception) {
            Log.w("VISX_SDK --->", e.message.toString())
        }

        params.apply {
            put("ifa", advertId)
            put("ua", userAgent)
            put("bi", bundleId)
            put("asu", appStoreUrl)
            put("an", applicationName)
            put("app_ver", appVersion)
            put("gdpr_applies", gdprApplies)
            put("gdpr_consent", gdprConsent)
            put("wrapperType", "visx_sdk_android")
            // The literal text "null" is sent, not a missing value.
            put("wrapperVersion", "null")
            put("wrapper_variant","AAR")
            put("ip","")
            put("evw",screenWidth)
            put("evh",screenHeight)
            put("pxratio",pxRatio)
            put("exp",expiry)
            put("lmt",dnoTrackingLimit)
            put("dnt",dnoTracking)
            put("omidpn","Acme")
            put("omidpv","1.4.13-Acme")
            put("lat",latitude)
            put("lon",longitude)
            put("ltype",locationType)
            put("edo",orientation)
            put("schain","")
            // id5 is added only when non-empty. An earlier value stays in the map when a later
            // read is empty.
            if (id5.isNotEmpty()) {
                put("id5",id5)
            }
        }
        return params
    }

    /**
     * Gives the app's package name to both the bundle ID and the store URL steps.
     */
    class AppPackageResolver {
        companion object {
            fun getAppPackage(context: Context): String {
                var packageName = AdRequestParams.cachedPackageName
                // The looked-up name is not written back to cachedPackageName, so each call with
                // an empty cache asks the package manager again.
                if (packageName.isEmpty()) {
                    packageName = context.packageManager.getPackageInfo(context.packageName, 0)?.packageName
                            ?: ""
                }
                return packageName
            }
        }
    }

}
