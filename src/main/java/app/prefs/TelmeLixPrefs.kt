/*
 * Gives every Context a lazily created Preferences DataStore named "TelmeLix"; the delegate reuses
 * a single instance.
 */
package app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore : DataStore<Preferences> by preferencesDataStore(
    name = "TelmeLix"
)
