/*
 * Wraps a java.util.Locale, and two items count as equal when their BCP 47 language tags match.
 * The string constructor parses through the shared provider, so malformed tags get logged. current
 * returns the first entry of the provider's list.
 */
package app.locale

import java.util.Locale

class LocaleItem(val platformLocale: Locale) {
    constructor(languageTag: String) : this(LocaleProviderHolder.provider.forLanguageTag(languageTag))

    fun toLanguageTag(): String = platformLocale.languageTag()

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is LocaleItem) return false
        if (this === other) return true
        return toLanguageTag() == other.toLanguageTag()
    }

    override fun hashCode(): Int = toLanguageTag().hashCode()

    override fun toString(): String = toLanguageTag()

    companion object {
        // get(0) throws if the provider returns an empty list.
        fun current(): LocaleItem = LocaleProviderHolder.provider.getLocales()[0]
    }
}
