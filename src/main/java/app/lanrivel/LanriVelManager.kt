/*
 * Sends object-removal requests for a photo and a mask bitmap to one of three LanriVelRepository
 * instances. The choice comes from the provider string in the remote config's removeObjectState.
 * Every call reads that state again from AppCore's templates config, so a config change takes
 * effect on the next call. Each repository gets its own LanriVelCredits object, built with the
 * same two key strings.
 */
package app.lanrivel

import android.graphics.Bitmap
import com.ixlevia.ai.lanrivel.api.ailabtools.AILabToolsLanriVelApi
import com.ixlevia.ai.lanrivel.api.clipdrop.ClipDropLanriVelApi
import com.ixlevia.ai.lanrivel.api.ixlevia.IxleviaLanriVelApi
import com.ixlevia.ai.lanrivel.api.repository.LanriVelRepository
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.FeatureState
import app.rewards.LanriVelCredits
import defaults.ObjectRemovalDefaults

object LanriVelManager {
    private fun createCreditsStore() = LanriVelCredits("CD_CREDITS", "CD_REWARDED_COUNT")

    private val clipDropRepository = LanriVelRepository(
        ClipDropLanriVelApi,
        createCreditsStore(),
        ObjectRemovalDefaults
    )

    private val aiLabToolsRepository = LanriVelRepository(
        AILabToolsLanriVelApi,
        createCreditsStore(),
        ObjectRemovalDefaults
    )

    private val ixleviaRepository = LanriVelRepository(
        IxleviaLanriVelApi,
        createCreditsStore()
    )

    private fun getRemoveObjectState(): FeatureState {
        // The cast assumes the config object is an AppRemoteConfig; any other type throws
        // ClassCastException.
        return (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).removeObjectState
    }

    fun isEnabled(): Boolean {
        val state = getRemoveObjectState()
        return state.isActive()
    }

    fun isAvailable(): Boolean {
        val state = getRemoveObjectState()
        return state.hasCredits()
    }

    fun getRewardCount(): Int {
        val state = getRemoveObjectState()
        // Returns 0 unless the feature is active and a provider is set; the state is read a second
        // time to get the rewarded value.
        return if (state.isActive() && state.provider.isNotEmpty()) getRemoveObjectState().rewarded else 0
    }

    fun getIxleviaRepository() = ixleviaRepository

    /**
     * Always uses ixleviaRepository without choosing by provider, but still returns a
     * DISABLED_FEATURE error when isEnabled is false.
     */
    suspend fun removeObjectIxlevia(photoBitmap: Bitmap, mask: Bitmap) = if (isEnabled()) {
        ixleviaRepository.removeObjectsAsync(photoBitmap, mask)

    } else
        ResultWrapper.Error(ErrorReason.DISABLED_FEATURE)

    suspend fun removeObject(photoBitmap: Bitmap, mask: Bitmap) = if (isEnabled()) {
        // The state is read again here, after isEnabled has already read it. For example,
        // "ai_lab_tools" goes to aiLabToolsRepository.
        val provider = getRemoveObjectState().provider
        // An empty or unrecognised provider falls through to the ixlevia repository.
        when (provider) {
            "clip_drop" -> {
                clipDropRepository.removeObjectsAsync(photoBitmap, mask)
            }
            "ai_lab_tools" -> {
                aiLabToolsRepository.removeObjectsAsync(photoBitmap, mask)
            }
            else -> {
                ixleviaRepository.removeObjectsAsync(photoBitmap, mask)
            }
        }
    } else {
        ResultWrapper.Error(ErrorReason.DISABLED_FEATURE)
    }

}
