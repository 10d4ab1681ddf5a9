/*
 * Gives any Context one lazily created Preferences DataStore, backed by a file named auth_data.
 */
package com.ixlevia.telmelix.utils.config.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth_data")
