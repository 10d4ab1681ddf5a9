package com.ixlevia.telmelix.visual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate

/**
 * The add-ons search: the packs whose name holds the query, of one content type or of all types
 * (-1), and the pack whose content the user opened from the results. The query, the type and the
 * pack survive recreation, and the results are searched again from them.
 */
class AddOnsSearchViewModel(savedState: SavedStateHandle) : ViewModel() {
    private var openedPackId: Int by SerializableValueDelegate(savedState, { -1 }, null)
    private var query: String by SerializableValueDelegate(savedState, { "" }, null)
    private var selectedContentType: Int by SerializableValueDelegate(savedState, { -1 }, null)

    private val resultsSource = MutableLiveData<List<PackItem<*>>>(emptyList())
    val results: LiveData<List<PackItem<*>>> = resultsSource

    private val collapseSource = MutableLiveData<LiveDataEvent<Unit>>()
    /** One event each time the search field is to close, e.g. when a pack opens over the results. */
    val collapseEvents: LiveData<LiveDataEvent<Unit>> = collapseSource

    init {
        if (query.isNotEmpty()) search(query)
    }

    fun getSelectedPackId(): Int = openedPackId

    fun setSelectedPackId(packId: Int) {
        openedPackId = packId
    }

    fun getSearchQuery(): String = query

    fun setContentType(type: Int) {
        selectedContentType = type
        if (query.isNotEmpty()) search(query)
    }

    fun search(text: String) {
        query = text
        val manager = AppCore.getPackManager<PackItem<*>, Any>()
        val packs = if (selectedContentType == -1) manager.getAllPacks() else manager.getPacksOfType(selectedContentType)
        resultsSource.value = packs.filter { it.name?.contains(text, ignoreCase = true) == true }
    }

    fun clearSearch() {
        query = ""
        resultsSource.value = emptyList()
    }

    fun collapseSearch() {
        collapseSource.value = LiveDataEvent(Unit)
    }

    fun onPackOpened() {
        AppCore.logEventPairs("AddOnsSearch", arrayOf("query", query, "status", "opened"))
    }
}
