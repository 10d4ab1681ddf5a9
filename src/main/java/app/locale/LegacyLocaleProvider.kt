/*
 * Below API 24 the platform has no LocaleList: the only preferred locale is the default one.
 */
package app.locale

import java.util.Locale

internal class LegacyLocaleProvider : LocaleProvider {
    override fun getLocales(): LocaleListCompat = LocaleListCompat(listOf(LocaleItem(Locale.getDefault())))

    override fun forLanguageTag(languageTag: String): Locale = Locale.forLanguageTag(languageTag)
}
