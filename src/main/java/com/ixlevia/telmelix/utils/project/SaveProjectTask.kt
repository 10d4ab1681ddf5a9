/*
 * Saves the current project as a cold flow, which runs on the IO dispatcher when collected. First
 * it resolves and selects the project path through ProjectHelper. It then records the last saved
 * path in preferences, marks the free packs used by the current operations and schedules a
 * localizer restore. Finally it emits success. Any exception along the way is logged and emitted
 * as an error instead.
 */
package com.ixlevia.telmelix.utils.project

import com.ixlevia.telmelix.data.PackItem
import android.app.RecoverableSecurityException
import android.content.Context
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.videoeffects.data.db.keys.PreferenceKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import logging.Logger2

class SaveProjectTask(private val projectName: String) {
    private val settings = AppCore.getPreferences()

    private fun markSavedPacks() {
        val editor = AppCore.getAppContext().getSharedPreferences("SIMPLE_PACK_IN_SAVED_PROJECTS", Context.MODE_PRIVATE).edit()
        // The pack ids come from grouping the current operations by pack, and ids of zero or below
        // are dropped. For ids [0, 5, 7] where only 5 is free, the editor stores only "5" = true.
        // Entries are never reset to false here.
        val packs: List<Int> = AppCore.getOperationsManager().let { it.groupIdsByPack(it.operations).keys.toList() }
        packs.asSequence()
            .filter { packId -> isValidPackId(packId) }
            .forEach { packId ->
                AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)?.let { pack ->
                    if (pack.isFree()) {
                        editor.putBoolean(packId.toString(), true)
                    }
                }
            }

        editor.apply()
    }

    private fun isValidPackId(packId: Int): Boolean =
        packId > 0


    suspend fun start(): Flow<SaveResult2> = flow {
        Logger2.logDebug("SaveProjectTask projectName: $projectName")

        try {
            val projectPath = ProjectHelper.resolveProjectPath(projectName)
            ProjectHelper.selectProjectPath(projectPath)

            val oldPhotoPath = settings.getString(PreferenceKeys.PREVIOUS_PATH_KEY)!!
            if (oldPhotoPath.isNotEmpty()) {
                settings.apply {
                    putString("LAST_SAVED_PROJECT_PATH", oldPhotoPath)
                    remove(PreferenceKeys.PREVIOUS_PATH_KEY)
                }
            } else {
                settings.putString("LAST_SAVED_PROJECT_PATH", projectPath)
            }

            markSavedPacks()
            AppCore.getLocalizer().scheduleRestore()

            // SuccessResult is a shared object, so setting path here changes it for every holder
            // of the result.
            emit(SaveResult2.SuccessResult.apply { path = projectPath })
        } catch (e: Exception) {
            Logger2.logError(e)

            // On scoped storage, a RecoverableSecurityException leaves PREVIOUS_PATH_KEY in place.
            // Every other failure moves a non-empty previous path into the last saved path, as on
            // success.
            if (!FeatureFlags.isScopedStorage() || e !is RecoverableSecurityException) {
                val oldPhotoPath = settings.getString(PreferenceKeys.PREVIOUS_PATH_KEY)!!
                if (oldPhotoPath.isNotEmpty()) {
                    settings.apply {
                        putString("LAST_SAVED_PROJECT_PATH", oldPhotoPath)
                        remove(PreferenceKeys.PREVIOUS_PATH_KEY)
                    }
                }
            }

            emit(SaveResult2.ErrorResult(e))
        }
    }.flowOn(Dispatchers.IO)
}
