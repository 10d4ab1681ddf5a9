package com.ixlevia.telmelix.utils.config.worker

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Starts a ConfigWorker run; a run not finished yet is replaced by the new one.
 */
object ConfigWorkerLauncher {

    @JvmStatic
    fun start(context: Context) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            ConfigWorker.WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.from(ConfigWorker::class.java),
        )
    }
}
