/*
 * Creates one LocaleProvider on first access and shares it across the app.
 */
package app.locale

object LocaleProviderHolder {
    val provider: LocaleProvider = LocaleProviderFactory.create()
}
