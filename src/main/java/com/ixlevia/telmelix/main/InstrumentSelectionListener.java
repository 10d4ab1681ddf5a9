/*
 * Callback that InstrumentAdapter calls with the InstrumentInfo of a tapped item.
 */
package com.ixlevia.telmelix.main;

public interface InstrumentSelectionListener {
    void onInstrumentClicked(InstrumentInfo instrument);
}
