/*
 * Callback receiving the chosen instrument together with a package name string.
 */
package app.instrument

import com.ixlevia.telmelix.main.InstrumentInfo

fun interface InstrumentListener {
    fun onInstrumentSelected(instrument: InstrumentInfo, packagesName: String)
}
