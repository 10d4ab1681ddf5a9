/*
 * Abstracts where the app gets its preferred locales and how language tags become locales.
 */
package app.locale

import java.util.Locale

interface LocaleProvider {
    fun getLocales(): LocaleListCompat

    fun forLanguageTag(languageTag: String): Locale
}
