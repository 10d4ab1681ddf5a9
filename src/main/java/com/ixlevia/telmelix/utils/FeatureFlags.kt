package com.ixlevia.telmelix.utils

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * Build variant switches and platform capability checks.
 */
object FeatureFlags {
    /** Lite build: pack keys come from the native bridge by sku. */
    @JvmField
    val LITE_VERSION = false

    /** Full (unlocked, internal) build: purchase validation and pack encoding are skipped. */
    @JvmField
    val FULL_VERSION = false

    /** Build that shows ads. */
    @JvmField
    val ADS_VERSION = true

    @JvmField
    val IS_DEBUG = false

    @JvmField
    val USE_EVENT_BUS = false

    /** Blur strength steps for progress 0..100 in tenths (see BlurAlgorithm.lookupStrength). */
    @JvmField
    val FONT_SIZES = floatArrayOf(0f, 2.5f, 5f, 7.5f, 10f, 12.5f, 15f, 17.5f, 20f, 22.5f, 25f)

    /** Playback time as minutes and seconds, from milliseconds. */
    @JvmField
    val TIME_FORMAT = SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** The feature switches of the last remote config, by name. */
    private val remoteFeatures = ConcurrentHashMap<String, Boolean>()

    /** Replaces the remote feature switches with those of a newly applied remote config. */
    fun applyRemoteConfig(features: Map<String, Boolean>) {
        remoteFeatures.clear()
        remoteFeatures.putAll(features)
    }

    @JvmStatic
    val isAboveQ: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    @JvmStatic
    fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    @JvmStatic
    fun isContentUriEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    @JvmStatic
    fun isModernRendering(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    @JvmStatic
    fun isSuspendedCapabilityAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    @JvmStatic
    fun hasNotificationChannels(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @JvmStatic
    fun isVulkanAllowed(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
