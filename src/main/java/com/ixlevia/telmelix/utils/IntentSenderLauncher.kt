/*
 * Declares a single callback for launching an IntentSender.
 */
package com.ixlevia.telmelix.utils

import android.content.IntentSender

interface IntentSenderLauncher {
    fun launch(intent: IntentSender)
}
