/*
 * Picks the platform LocaleList provider on API 24 and above, where LocaleList exists, and
 * LegacyLocaleProvider otherwise.
 */
package app.locale

import android.os.Build

internal object LocaleProviderFactory {
    fun create(): LocaleProvider {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AndroidLocaleProvider()
        } else {
            LegacyLocaleProvider()
        }
    }
}
