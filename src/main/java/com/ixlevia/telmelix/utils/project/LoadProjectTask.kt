/*
 * Prepares a saved photo-editing session for loading and reports the outcome as a cold flow of
 * ProjectStatus. Each collection resets a saved project path preference, wraps the video effect
 * cookies of the session's operations, and then checks whether every pack those operations need is
 * installed or can be fetched. Unresolved pack ids trigger one packs config refresh and then a
 * cookie id substitution. When packs are missing and the network is up, the art text and video
 * effect remote configs load in parallel before the session itself is checked.
 */
package com.ixlevia.telmelix.utils.project

import com.melnoto.sdk.internal.adformats.fullscreen.constants.FullscreenConstants
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.AppOperationsManager
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.config.arttext.ArtTextStylesRemoteConfigLoader
import com.ixlevia.videoeffects.remoteconfig.VideoEffectsRemoteConfigLoader
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import logging.Logger2
import app.operations.PhotoOperations

/**
 * Holds the session whose operationPairList drives both the cookie wrapping and the pack checks.
 */
class LoadProjectTask(
    private val sessionInfo: PhotoOperations,
) {
    /**
     * Emits exactly one status per collection, and each new collect reruns every step. flowOn
     * moves this upstream work onto the IO dispatcher.
     */
    fun start(): Flow<ProjectStatus> = flow {
        AppCore.getPreferences().putString("LAST_SAVED_PROJECT_PATH", "")

        (AppCore.getOperationsManager() as AppOperationsManager).wrapVideoEffectCookies(sessionInfo.operationPairList)

        // The pack check runs before the session check, so NetworkUnavailable takes precedence
        // over Failed even when the session is also invalid.
        if (isNetworkAvailableOrNothingToInstall()) {
            if (PhotoHolderManager.getInstance().obtainSession(true).bitmap == null || !ProjectHelper.isSessionValid(sessionInfo)) {
                emit(ProjectStatus.Failed)
            } else {
                // This second preference is cleared only on the Successful path.
                AppCore.getPreferences().putString("LAST_SAVED_PROJECT_PATH_BEFORE_REWRITE", "")
                emit(ProjectStatus.Successful)
            }
        } else {
            emit(ProjectStatus.NetworkUnavailable)
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun isNetworkAvailableOrNothingToInstall(): Boolean {
        val operationsManager = AppCore.getOperationsManager() as AppOperationsManager
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        val operations = sessionInfo.operationPairList.map { it.operation }
        var operationIds = operationsManager.resolveOperationIds(operations)
        // An id of -1 marks an operation whose pack could not be resolved. The packs config is
        // refreshed and awaited once, then the ids are resolved again.
        if (operationIds.contains(-1)) {
            Logger2.instance.log("project contains unknown pack ids")
            val packsConfig = AppCore.getPacksConfig()
            Logger2.instance.log("trying to update packs config")
            packsConfig.requestUpdate()
            packsConfig.awaitLoading()
            operationIds = operationsManager.resolveOperationIds(operations)
            if (operationIds.contains(-1)) {
                Logger2.instance.log(FullscreenConstants.packsConfigUpdateFailed)
                // If the refresh still leaves -1, missing cookie ids are replaced and the ids
                // resolved a third time. That result is used even if -1 remains.
                operationsManager.replaceMissingCookieIds(operations)
                operationIds = operationsManager.resolveOperationIds(operations)
            } else {
                Logger2.instance.log("packs config update successful")
            }
        }

        // packs that are not fully installed yet
        val packs = operationIds.filter { !packManager.isPurchasedPack(it) || !packManager.isComplete(it)}
        // Network is checked only when something is left to install. If every id is purchased and
        // complete, this returns true offline.
        if (packs.isNotEmpty()) {
            if (!ThemeUtils.isNetworkAvailable(AppCore.getAppContext())) {
                return false
            }
            // coroutineScope does not return until all async children finish. A failing child
            // cancels the rest and rethrows from here.
            coroutineScope {
                val deferredList = mutableListOf<Deferred<Unit>>()

                if (packs.any { TelmeLixPackCatalog.isPosterPack(it) }) {
                    val artTextRemoteConfigLoader = ArtTextStylesRemoteConfigLoader.getInstance()
                    // The art text config loads only when a poster pack is pending and the current
                    // config is invalid.
                    if (!artTextRemoteConfigLoader.isConfigValid()) {
                        deferredList.add(
                            async(Dispatchers.IO) {
                                Logger2.instance.log("Loading ArtTextRemoteConfig")
                                artTextRemoteConfigLoader.load(false)
                                artTextRemoteConfigLoader.awaitLoading()
                            }
                        )
                    }
                }

                if (packs.any { TelmeLixPackCatalog.isVideoEffectPack(it) }) {
                    val videoRemoteConfigLoader = VideoEffectsRemoteConfigLoader.getInstance()
                    // The video effect config loads only when a video effect pack is pending and
                    // the loader reports canLoad.
                    if (videoRemoteConfigLoader.canLoad()) {
                       deferredList.add(
                           async(Dispatchers.IO) {
                               Logger2.instance.log("Loading VideoEffectsRemoteConfig")
                               videoRemoteConfigLoader.load(false)
                               videoRemoteConfigLoader.awaitLoading()
                           }
                       )
                    }
                }
                // With an empty list this returns at once. Otherwise both loads run concurrently
                // and are both awaited.
                deferredList.awaitAll()
            }
        }
        // True also means the network was available and any needed config loads completed.
        return true
    }
}
