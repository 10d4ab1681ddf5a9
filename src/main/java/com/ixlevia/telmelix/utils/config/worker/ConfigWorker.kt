package com.ixlevia.telmelix.utils.config.worker

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.CoroutineWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ixlevia.telmelix.core.AppCore
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Downloads the latest remote config in the background; screens that show config content
 * observe its runs and redraw once one has finished.
 */
class ConfigWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        suspendCancellableCoroutine { continuation ->
            AppCore.getTemplates().request { continuation.resume(Unit) }
        }
        return Result.success()
    }

    companion object {
        const val WORK_NAME = "config_worker"

        /**
         * [onChanged] runs each time a run of the worker has succeeded while [owner] is started.
         */
        @JvmStatic
        fun observeContentChanges(context: Context, owner: LifecycleOwner, onChanged: () -> Unit) {
            WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData(WORK_NAME)
                .observe(owner) { infos ->
                    if (infos.any { it.state == WorkInfo.State.SUCCEEDED }) {
                        onChanged()
                    }
                }
        }
    }
}
