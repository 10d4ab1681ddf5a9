package device

import android.os.Build
import sn.SdkInitState

/**
 * Wraps the OS constants this SDK reads.
 */
object DeviceInfo {

    val hardware: String get() = Build.HARDWARE
    val brand: String get() = Build.BRAND
    val model: String? get() = Build.MODEL
    /**
     * The API level as decimal text, for example "34".
     */
    val sdkVersion: String get() = Build.VERSION.SDK_INT.toString()

    /** The JVM’s default user-agent string. */
    val userAgent: String? get() = System.getProperty("http.agent")
    /**
     * Returns 1 only when consent is exactly true; false and null both give 2.
     */
    val consentState: Int get() {
        val hasConsent = SdkInitState.consent == true
        return if (hasConsent) 1 else 2
    }
}
