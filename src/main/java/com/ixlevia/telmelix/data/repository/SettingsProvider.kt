/*
 * Returns the app-wide preference store from the PSApplication singleton on each call.
 */
package com.ixlevia.telmelix.data.repository

import com.ixlevia.telmelix.core.PSApplication
import app.prefs2.PreferenceStore

class SettingsProvider {

    fun getSettings6(): PreferenceStore {
        return PSApplication.getInstance().settings
    }
}
