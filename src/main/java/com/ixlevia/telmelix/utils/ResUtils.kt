package com.ixlevia.telmelix.utils

import android.os.Build

object ResUtils {
    /**
     * True when the code runs on Robolectric's host rather than on a device.
     */
    @JvmStatic
    fun isInTests(): Boolean = Build.FINGERPRINT == "robolectric"
}
