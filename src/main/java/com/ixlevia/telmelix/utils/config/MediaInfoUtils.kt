package com.ixlevia.telmelix.utils.config

import android.os.Build
import com.ixlevia.lib.backend.api.auth.data.AuthData
import com.ixlevia.telmelix.core.AppCore
import java.util.Locale
import java.util.UUID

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

    /**
     * The login of this installation at the app's backend: the app id as the user, and an id made
     * once for the installation and kept in the preferences as the password.
     */
    fun getAuthData(): AuthData {
        val preferences = AppCore.getPreferences()
        var installationId = preferences.getString("BACKEND_INSTALLATION_ID")
        if (installationId.isNullOrEmpty()) {
            installationId = UUID.randomUUID().toString()
            preferences.putString("BACKEND_INSTALLATION_ID", installationId)
        }
        return AuthData(AppCore.getApplicationId(), installationId)
    }
}
