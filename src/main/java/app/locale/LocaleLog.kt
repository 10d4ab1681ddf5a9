/*
 * Holds the log tag that locale code uses when reporting problems.
 */
package app.locale

internal object LocaleLog {
    const val tag = "Locale"
}
