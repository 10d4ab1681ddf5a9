/*
 * Loads lists of video effect packs and publishes them as a Result2 through dataStateLiveData.
 * Each loader maps PackItem values to VideoEffectListData by resolving a preview URL, then assigns
 * dataState, which feeds the LiveData. Flow-based loads run in loadJob, and starting one cancels
 * the previous collection; the id-based loads assign directly and leave loadJob alone.
 */
package com.ixlevia.videoeffects.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.net.PackUrlResolver
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.videoeffects.data.repository.VideoEffectsRepository
import com.ixlevia.videoeffects.utils.FavoriteVideoEffects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.result.Result2

class VideoEffectsCategoryViewModel : ViewModel() {
    /** A pack the user chose, and whether its download runs already. */
    data class CategoryData(val pack: PackItem<*>, val isDownloading: Boolean)

    /**
     * The var fields can be changed in place, but that alone posts nothing to dataStateLiveData;
     * only assigning dataState does.
     */
    data class VideoEffectListData(
        val pack: PackItem<*>,
        val previewUrl: String,
        var workPercent: Int = 0,
        var isInUninstallingState: Boolean = false,
        var isInDownloadingState: Boolean = false,
        var options: Int = 0,
    )

    private val repository = VideoEffectsRepository
    private val packRepository: PackUrlResolver = AppCore.getApiClient()

    val dataStateLiveData: LiveData<Result2<List<VideoEffectListData>>> = MutableLiveData()
    /**
     * Every assignment is forwarded to dataStateLiveData through the delegate.
     */
    private var dataState: Result2<List<VideoEffectListData>> by MutableLiveDataDelegate(dataStateLiveData, false)
    private var loadJob: Job? = null

    private fun List<PackItem<*>>.toEffectListData() =
        map { pack ->
            VideoEffectListData(pack, packRepository.resolvePackUrl(pack))
        }

    private fun handleList(list: List<VideoEffectListData>) {
        // A category with no effects ends as Failure rather than an empty Success.
        dataState = if (list.isNotEmpty()) {
            Result2.Success(list)
        } else {
            Result2.Failure()
        }
    }

    fun loadData(categorySku: String) {
        dataState = Result2.Loading
        loadJob?.cancel()
        // flowOn moves the repository flow and URL mapping onto the IO dispatcher; stateIn turns
        // it into a StateFlow held in this job, so consecutive equal lists are collected only
        // once.
        loadJob = viewModelScope.launch {
            repository.getEffectsByCategory(categorySku)
                .map { it.toEffectListData() }
                .flowOn(Dispatchers.IO)
                .stateIn(this)
                .collect { handleList(it) }
        }
    }

    fun loadPacksByIds(idList: List<Int>) {
        // Runs synchronously with no Loading state; unknown ids are dropped, and an empty result
        // is still Success.
        dataState = Result2.Success(AppCore.getPackManager<PackItem<*>, Any>().getPacksFromIds(idList).toList().toEffectListData())
    }

    fun loadAllEffects() {
        // Same path as loadPacksByIds, fed with the favorite ids; no favorites gives Success with
        // an empty list.
        dataState = Result2.Success(AppCore.getPackManager<PackItem<*>, Any>().getPacksFromIds(FavoriteVideoEffects.getFavorites()).toList().toEffectListData())
    }

    fun loadDataFromRecent() {
        dataState = Result2.Loading
        loadJob?.cancel()
        // Unlike loadData there is no flowOn, so mapping runs on the viewModelScope dispatcher,
        // and an empty list becomes Success, not Failure.
        loadJob = viewModelScope.launch {
            repository.getRecentEffects()
                .stateIn(this)
                .collect { list ->
                    dataState = Result2.Success(list.toEffectListData())
                }
        }
    }

    fun removeRecentEffects(list: List<Int>) {
        // Launched outside loadJob, so starting a load never cancels it.
        viewModelScope.launch {
            repository.removeRecentEffects(list)
        }
    }
}
