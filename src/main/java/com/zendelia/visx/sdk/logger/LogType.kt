package com.zendelia.visx.sdk.logger

/**
 * Where a VisX log message goes: the console, the remote log, or both; the error types report to
 * the remote error log.
 */
enum class LogType(val toConsole: Boolean, val toRemote: Boolean, val isError: Boolean) {
    CONSOLE(true, false, false),
    REMOTE_LOGGING(false, true, false),
    CONSOLE_REMOTE_LOGGING(true, true, false),
    REMOTE_ERROR(false, true, true),
    CONSOLE_REMOTE_ERROR(true, true, true)
}
