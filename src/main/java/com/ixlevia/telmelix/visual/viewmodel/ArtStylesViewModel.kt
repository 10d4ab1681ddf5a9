/*
 * The state of one art style grid (text art or collage art): whether its style ids are loading and
 * the ids themselves. The grid's content source supplies the ids; an empty list, also after a
 * failed load, makes the grid show its connection error.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArtStylesViewModel(private val source: Source) : ViewModel() {

    /** Where a grid's style pack ids come from. */
    interface Source {
        /** The ids of the styles to show, in grid order; empty when none are available. */
        suspend fun loadStyleIds(): List<Int>
    }

    private val loadingStream = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = loadingStream

    private val styleIdsStream = MutableLiveData<List<Int>>()
    val styleIds: LiveData<List<Int>> = styleIdsStream

    private var loadJob: Job? = null

    /** Loads the ids off the main thread; a call while a load is running is ignored. */
    fun loadStyles() {
        if (loadJob?.isActive == true) return
        loadingStream.value = true
        loadJob = viewModelScope.launch {
            val ids = withContext(Dispatchers.Default) {
                runCatching { source.loadStyleIds() }.getOrDefault(emptyList())
            }
            styleIdsStream.value = ids
            loadingStream.value = false
        }
    }
}
