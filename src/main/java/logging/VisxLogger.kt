package logging

import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel

/**
 * The ad SDK's log, over Logger2. Lines that the SDK would also send to the ad network's remote
 * log are written here only, with their ad unit: the ad server is no part of this program.
 */
object VisxLogger {
    private const val TAG = "VISX"

    @JvmStatic fun log(message: String?) = Logger2.tag(TAG).d(message)

    @JvmStatic fun d(message: String?) = Logger2.tag(TAG).d(message)

    @JvmStatic fun debug(message: String?) = Logger2.tag(TAG).d(message)

    @JvmStatic fun logMessage(message: String?) = Logger2.tag(TAG).i(message)

    @JvmStatic fun logError(message: String?) = Logger2.tag(TAG).e(message)

    @JvmStatic
    fun logConsole(message: String?, level: VisxLogLevel) = write(TAG, message, level)

    @JvmStatic
    fun log(
        type: LogType,
        tag: String,
        message: String?,
        level: VisxLogLevel,
        method: String?,
        manager: AdViewManager?,
    ) = write(tag, "[$type] $method: $message (ad unit ${manager?.adUnitId})", level)

    private fun write(tag: String, message: String?, level: VisxLogLevel) {
        val logger = Logger2.tag(tag)
        when (level) {
            VisxLogLevel.DEBUG -> logger.d(message)
            VisxLogLevel.INFO, VisxLogLevel.NOTICE -> logger.i(message)
            VisxLogLevel.WARNING -> logger.w(message)
            else -> logger.e(message)
        }
    }
}
