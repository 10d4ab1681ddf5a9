/*
 * Extension that returns the locale's BCP 47 language tag, used by LocaleItem.
 */
package app.locale

import java.util.Locale

fun Locale.languageTag(): String = toLanguageTag()
