package com.ixlevia.telmelix.net

/**
 * A downloaded pack that could not be read or installed; its cause is what the error report
 * carries.
 */
class ParseException(message: String, cause: Throwable) : Exception(message, cause)
