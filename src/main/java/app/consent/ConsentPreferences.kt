/*
 * Reads and writes one consent flag in the given SharedPreferences, defaulting to false when
 * nothing has been stored.
 */
package app.consent

import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Stores user consent preferences
 */
open class ConsentPreferences(open val sharedPreferences: SharedPreferences) {
    
    open fun isConsentGiven(): Boolean {
        return sharedPreferences.getBoolean(KEY_CRTO_CONSENT_GIVEN, false)
    }
    
    open fun setConsentGiven(consentGiven: Boolean) {
        // The edit extension applies asynchronously by default rather than committing.
        sharedPreferences.edit {
            putBoolean(KEY_CRTO_CONSENT_GIVEN, consentGiven)
        }
    }
    
    companion object {
        private const val KEY_CRTO_CONSENT_GIVEN = "CRTO_ConsentGiven"
    }
}
