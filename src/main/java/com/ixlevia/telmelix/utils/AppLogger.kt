/*
 * Static facade that forwards log messages, flags, integer values and exceptions to an optional
 * MessageLogger; every call does nothing while no logger has been set, or after setDelegate is
 * given null.
 */
package com.ixlevia.telmelix.utils

object AppLogger {
    private var delegate: MessageLogger? = null

    @JvmStatic
    fun setDelegate(logger: MessageLogger?) { delegate = logger }

    @JvmStatic
    fun setUserId(userId: String) { delegate?.logWarning(userId) }

    @JvmStatic
    fun log(msg: String) { delegate?.logInfo(msg) }

    @JvmStatic
    fun setBooleanProperty(key: String, value: Boolean) { delegate?.logFlag(key, value) }

    @JvmStatic
    fun setIntProperty(key: String, value: Int) { delegate?.logValue(key, value) }

    @JvmStatic
    fun logException(throwable: Throwable) { delegate?.logException(throwable) }
}
