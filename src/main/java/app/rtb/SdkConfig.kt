package app.rtb

import android.util.Log

/**
 * Settings for the SDK to be read by any [Application]
 * for setting global options.
 */
@Suppress("unused")
object SdkConfig {

    val version = "1.4.4"
    val userConsent: Boolean? = null
    /**
     * Nullable, so it can hold null besides true and false.
     */
    var subjectToGdpr: Boolean? = null
    var loggingEnabled = true
    var debugEnabled: Boolean? = false
    var logLevel = Log.INFO
    var testMode = false
    /** The ad's expiry in seconds that the VIS.X ad request sends; -1: the placement's default. */
    var expiry = -1
    /** The VIS.X ad shown last; -1: none (an unload sets it back). */
    var adIndex = -1
}
