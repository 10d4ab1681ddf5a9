/*
 * Implements MessageLogger by forwarding each call to the FirebaseCrashlytics singleton. Messages
 * become log lines, the user id and int or boolean values become custom keys attached to crash
 * reports, and throwables are recorded as non-fatal exceptions.
 */
package com.ixlevia.telmelix.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger : MessageLogger {
    override fun logMessage(msg: String) {
        FirebaseCrashlytics.getInstance().log(msg)
    }

    override fun setUserId(userId: String) {
        FirebaseCrashlytics.getInstance().setUserId(userId)
    }

    override fun setIntValue(key: String, value: Int) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setBooleanValue(key: String, value: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
