package com.ixlevia.telmelix.utils.config

import android.os.Build
import com.ixlevia.telmelix.core.AppCore
import java.util.Locale

/**
 * What a config request tells the server about the app and the device, as request headers.
 */
object MediaInfoUtils {
    /** The app asking for [url]: its id and version. */
    fun fetchMediaInfo(url: String, add: (String) -> Unit) {
        if (url.isNotEmpty()) {
            add("${AppCore.getApplicationId()}/${AppCore.getVersionName()}")
        }
    }

    /** The device: Android version, model and language. */
    fun fetchMediaData(add: (String) -> Unit) {
        add("Android ${Build.VERSION.RELEASE}; ${Build.MODEL}; ${Locale.getDefault().language}")
    }
}
