package com.ixlevia.telmelix.utils

import androidx.arch.core.executor.ArchTaskExecutor

object ResUtils {
    /**
     * True where LiveData takes a value set from the calling thread at once: on the main thread, or
     * under a unit test's instant task executor (which counts every thread as the main one).
     */
    @JvmStatic
    fun isInTests(): Boolean = ArchTaskExecutor.getInstance().isMainThread
}
