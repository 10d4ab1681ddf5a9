/*
 * Logs every uncaught coroutine exception through Logger2 and does nothing else, serving as the
 * CoroutineExceptionHandler element of a context.
 */
package com.ixlevia.telmelix.visual.viewmodel

import logging.Logger2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger2.error(exception)
    }
}
