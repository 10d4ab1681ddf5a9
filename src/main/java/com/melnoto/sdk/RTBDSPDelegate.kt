/*
 * Callbacks through which a signal provider reports either a map of string bids or an error
 * message.
 */
package com.melnoto.sdk

import dsp.SignalProvider

interface RTBDSPDelegate {
    fun didReceiveBid(signalProvider: SignalProvider, bids : Map<String,String>)

    fun didFailToReceiveBid(signalProvider: SignalProvider, error: String)
}
