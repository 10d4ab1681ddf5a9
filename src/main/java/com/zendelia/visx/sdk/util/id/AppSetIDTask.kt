/*
 * Fetches the App Set ID from Google Play services without blocking and records it on the manager.
 * On success the id goes into manager.appSetId and under "id" in the USER category of jsonEnv. On
 * failure a warning is logged and nothing is stored. Both paths end in notifyAppSetIdReady, so
 * code waiting on it goes on either way.
 */
package com.zendelia.visx.sdk.util.id

import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.JSONEnv
import logging.VisxLogger as RemoteLogger
import messages.LogMessageBuilder
import manager.VisxAdSDKManager

object AppSetIDTask {

    const val TAG = "AppSetIDTask"

    @JvmStatic
    fun fetchAppSetId(manager: VisxAdSDKManager) {
        // Returns at once; only the listener that matches the task's outcome runs later.
        AppSet.getClient(manager.context).appSetIdInfo.apply {
            addOnSuccessListener { onAppSetIdSuccess(manager, it) }
            addOnFailureListener { onAppSetIdFailure(manager, it) }
        }
    }

    private fun onAppSetIdSuccess(manager: VisxAdSDKManager, appSetIdInfo: AppSetIdInfo) {
        val appSetId: String = appSetIdInfo.id
        manager.appSetId = appSetId
        manager.jsonEnv.put(JSONEnv.Category.USER, "id", appSetId)
        // Called after both stores, so code notified here can already read the id.
        manager.notifyAppSetIdReady()
    }

    private fun onAppSetIdFailure(manager: VisxAdSDKManager, e: Exception) {
        RemoteLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            TAG,
            LogMessageBuilder.create(
                TAG,
                "TAG",
                "App Set ID acquisition procedure fails - not using appSetId. Exception:"
            ).append(e.message).toString(),
            VisxLogLevel.WARNING,
            "acquireAppSetId",
            manager
        )
        // Notified on failure too, with appSetId left as it was.
        manager.notifyAppSetIdReady()
    }
}
