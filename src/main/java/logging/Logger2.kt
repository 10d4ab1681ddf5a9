package logging

import android.util.Log
import timber.log.Timber

/**
 * The program's logging front: every call goes to Timber at the level its name gives, so the
 * lines reach whichever [Sink]s the application plants. [enabled] off silences it.
 */
object Logger2 {

    /** A destination of log lines, planted into Timber by the application. */
    abstract class Sink : Timber.Tree()

    @JvmField
    var enabled = true

    /** The same front, for callers that hold it as a value. */
    @JvmStatic
    val instance: Logger2
        get() = this

    @JvmStatic
    val tree: Logger2
        get() = this

    @JvmStatic
    val logger: Logger2
        get() = this

    val INSTANCE: Logger2
        get() = this

    /** Tags the next line only, as Timber does. */
    @JvmStatic
    fun tag(tag: String): Logger2 {
        Timber.tag(tag)
        return this
    }

    @JvmStatic
    fun withTag(tag: String): Logger2 = tag(tag)

    private fun write(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
        if (!enabled) return
        if (message == null) Timber.log(priority, t) else Timber.log(priority, t, message, *args)
    }

    @JvmStatic fun v(message: String?, vararg args: Any?) = write(Log.VERBOSE, null, message, args)
    @JvmStatic fun v(t: Throwable?, message: String?, vararg args: Any?) = write(Log.VERBOSE, t, message, args)

    @JvmStatic fun d(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)
    @JvmStatic fun d(t: Throwable?, message: String?, vararg args: Any?) = write(Log.DEBUG, t, message, args)
    @JvmStatic fun debug(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)
    @JvmStatic fun debug(t: Throwable?, message: String?, vararg args: Any?) = write(Log.DEBUG, t, message, args)
    @JvmStatic fun logDebug(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)
    @JvmStatic fun log(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)
    @JvmStatic fun log(t: Throwable?, message: String?, vararg args: Any?) = write(Log.DEBUG, t, message, args)
    @JvmStatic fun log(t: Throwable?) = write(Log.DEBUG, t, null, emptyArray())

    @JvmStatic fun i(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)
    @JvmStatic fun i(t: Throwable?, message: String?, vararg args: Any?) = write(Log.INFO, t, message, args)
    @JvmStatic fun info(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)
    @JvmStatic fun logInfo(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)

    @JvmStatic fun w(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)
    @JvmStatic fun w(t: Throwable?, message: String?, vararg args: Any?) = write(Log.WARN, t, message, args)
    @JvmStatic fun w(t: Throwable?) = write(Log.WARN, t, null, emptyArray())
    @JvmStatic fun warn(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)
    @JvmStatic fun warn(t: Throwable?, message: String?, vararg args: Any?) = write(Log.WARN, t, message, args)
    @JvmStatic fun warning(t: Throwable?) = write(Log.WARN, t, null, emptyArray())
    @JvmStatic fun logWarning(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)
    @JvmStatic fun logWarning(t: Throwable?, message: String?, vararg args: Any?) = write(Log.WARN, t, message, args)
    @JvmStatic fun logWarning(t: Throwable?) = write(Log.WARN, t, null, emptyArray())

    @JvmStatic fun e(message: String?, vararg args: Any?) = write(Log.ERROR, null, message, args)
    @JvmStatic fun e(t: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, t, message, args)
    @JvmStatic fun e(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun error(message: String?, vararg args: Any?) = write(Log.ERROR, null, message, args)
    @JvmStatic fun error(t: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, t, message, args)
    @JvmStatic fun error(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun logError(t: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, t, message, args)
    @JvmStatic fun logError(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun logException(t: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, t, message, args)
    @JvmStatic fun logException(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun logExceptionWithMessage(t: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, t, message, args)
    @JvmStatic fun logThrowable(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun logSecurityException(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun exception(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun report(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun reportException(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())
    @JvmStatic fun reportError(t: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, t, message, args)
}
