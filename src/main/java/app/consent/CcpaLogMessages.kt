/*
 * Builds the log entry recording the CCPA opt-out value passed in.
 */
package app.consent

import com.criteo.publisher.logging.LogMessage

object CcpaLogMessages {
    @JvmStatic
    fun createOptOutLog(optOut: Boolean): LogMessage {
        return LogMessage(
            message = "CCPA opt-out set: $optOut"
        )
    }
}
