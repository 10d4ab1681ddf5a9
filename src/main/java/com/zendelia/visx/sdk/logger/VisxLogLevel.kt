package com.zendelia.visx.sdk.logger

/**
 * Severity of a VisX log message, from the least to the most severe.
 */
enum class VisxLogLevel {
    DEBUG,
    INFO,
    NOTICE,
    WARNING,
    ERROR
}
