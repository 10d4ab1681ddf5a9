/*
 * Supplies the ids of enabled art text styles. load publishes Loading, then relays the results of
 * a flow that shows the locally held config first and then refines it with the remotely fetched
 * config.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.utils.config.arttext.ArtTextConfig
import com.ixlevia.telmelix.utils.config.arttext.ArtTextStylesRemoteConfigLoader
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.result.Result2

class ArtTextStylesViewModel : ViewModel() {

    private val stateLiveData = MutableLiveData<Result2<List<Int>>>()
    val liveState: LiveData<Result2<List<Int>>>
        get() = stateLiveData

    private var dataLoadState: Result2<List<Int>> by MutableLiveDataDelegate(stateLiveData, true)

    fun load() {
        dataLoadState = Result2.Loading

        // flowOn moves only the upstream config work to Dispatchers.Default. The onEach step and
        // the LiveData writes run in viewModelScope's context.
        configStylesFlow()
            .flowOn(Dispatchers.Default)
            .onEach { dataLoadState = it }
            .launchIn(viewModelScope)
    }

    private fun configStylesFlow(): Flow<Result2<List<Int>>> = flow {
        val configLoader = ArtTextStylesRemoteConfigLoader.getInstance()

        val previousEnabledStyles = configLoader.getConfig(false).getEnabledStyleIds()
        val isNotEmpty = previousEnabledStyles.isNotEmpty()
        // Cached ids are emitted right away, so the list is usable before the remote result
        // arrives.
        if (isNotEmpty) {
            emit(Result2.Success(previousEnabledStyles.toList()))
        }

        val styles = configLoader.awaitResult().getOrNull()?.getEnabledStyleIds() ?: intArrayOf()

        // Example: cached [1, 2] with remote [1, 2] emits once, and remote [3] adds a second
        // emission. An empty or failed remote result keeps the cached list. Failure is emitted
        // only when both lists are empty.
        when {
            styles.isNotEmpty() -> {
                if (!styles.contentEquals(previousEnabledStyles)) {
                    emit(Result2.Success(styles.toList()))
                }
            }
            previousEnabledStyles.isEmpty() -> {
                emit(Result2.Failure())
            }
            else -> {}
        }
    }
}
