/*
 * Supplies the device's preferred locales from the platform LocaleList and turns language tags
 * into locales. getLocales wraps the default list in a LocaleListCompat of LocaleItem values and
 * reuses that wrapper while the platform keeps returning the same list object. forLanguageTag
 * parses a tag and logs when the result falls back to undetermined.
 */
package app.locale

import android.os.LocaleList
import android.util.Log
import java.util.Locale

internal class AndroidLocaleProvider : LocaleProvider {
    /**
     * Only the identity of this object decides whether cachedLocales is still valid, not its
     * contents.
     */
    private var lastLocaleList: LocaleList? = null
    private var cachedLocales: LocaleListCompat? = null
    private val lock = Any()

    // The list is rebuilt only when the platform hands out a different default list instance.
    override fun getLocales(): LocaleListCompat {
        val currentLocaleList = LocaleList.getDefault()
        return synchronized(lock) {
            if (cachedLocales == null || currentLocaleList !== lastLocaleList) {
                lastLocaleList = currentLocaleList
                cachedLocales = LocaleListCompat(
                    List(currentLocaleList.size()) { LocaleItem(currentLocaleList[it]) }
                )
            }
            // Non-null here, because either it was already set or the branch above just built it.
            cachedLocales!!
        }
    }

    override fun forLanguageTag(languageTag: String): Locale {
        // A tag that cannot be parsed resolves to "und"; warn about it.
        val result = Locale.forLanguageTag(languageTag)
        // Example: "en_US" is a single ill-formed subtag, so it resolves to "und" and is logged,
        // while "en-US" parses normally.
        if (result.toLanguageTag() == "und"){
            Log.e(
                LocaleLog.tag,
                "The language tag $languageTag is not well-formed. Locale is resolved to Undetermined. " +
                        "Note that underscore '_' is not a valid subtag delimiter and must be replaced with '-'.",
            )
        }
        return result
    }
}
