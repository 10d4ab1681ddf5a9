package com.ixlevia.videoeffects.data.repository

import androidx.lifecycle.asFlow
import app.effects2.RecentVideoEffectEntity
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.videoeffects.remoteconfig.VideoEffectCategories
import com.ixlevia.videoeffects.remoteconfig.VideoEffectsRemoteConfigLoader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The video effects' data: the categories of the video effects config (the downloaded copy, else
 * the bundled asset) with their effect packs as the pack manager holds them, and the effects used
 * recently, kept in the preferences as RECENT_VIDEO_EFFECT:<pack id> = time of use.
 */
object VideoEffectsRepository {

    private const val RECENT_PREFIX = "RECENT_VIDEO_EFFECT:"

    private val loader: VideoEffectsRemoteConfigLoader
        get() = VideoEffectsRemoteConfigLoader.getInstance()

    /** True while no download of the config runs, false during one. */
    fun observeState(): Flow<Boolean> = loader.getLoadingState().asFlow()

    /** The config as read now; reading it hands its packs to the pack manager. */
    fun observeCategories(): Flow<VideoEffectCategories> = flow {
        loader.load(false)
        emit(loader.getConfig(false))
    }

    /** The packs of the category with this sku, in the config's order; none for an unknown sku. */
    fun getEffectsByCategory(sku: String): Flow<List<PackItem<*>>> = flow {
        val ids = loader.getConfig(false).getCategories().firstOrNull { it.sku == sku }?.packs ?: emptyList()
        emit(AppCore.getPackManager<PackItem<*>, Any>().getPacksFromIds(ids).toList())
    }

    /** The recently used effects, the latest first. */
    fun getRecentEffects(): Flow<List<PackItem<*>>> = flow {
        val recent = AppCore.getPreferences().all
            .filterKeys { it.startsWith(RECENT_PREFIX) }
            .map { RecentVideoEffectEntity(it.key.removePrefix(RECENT_PREFIX).toInt(), it.value.toString().toLong()) }
            .sortedByDescending { it.timestamp }
        emit(AppCore.getPackManager<PackItem<*>, Any>().getPacksFromIds(recent.map { it.videoEffectId }).toList())
    }

    fun removeRecentEffects(ids: List<Int>) {
        ids.forEach { AppCore.getPreferences().remove(RECENT_PREFIX + it) }
    }
}
