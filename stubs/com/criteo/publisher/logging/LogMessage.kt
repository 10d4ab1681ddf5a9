/*
 * Stand-in for the Criteo publisher SDK's log message (com.criteo.publisher.logging), which no
 * registry serves: one line for the SDK's log, at a log level.
 */
package com.criteo.publisher.logging

import android.util.Log

data class LogMessage(
    val level: Int = Log.INFO,
    val message: String?
)
