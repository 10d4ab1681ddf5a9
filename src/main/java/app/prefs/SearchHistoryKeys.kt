/*
 * Holds the DataStore preferences key storing search keywords as a string set.
 */
package app.prefs

import androidx.datastore.preferences.core.stringSetPreferencesKey

object SearchHistoryKeys {
    val searchHistoryKey = stringSetPreferencesKey("KEYWORDS_SEARCH_HISTORY")
}
