/*
 * Holds the pack items for one pack id and reloads them whenever the pack manager reports a
 * change. The id comes from the arguments that createArgs builds. loadPacks writes through
 * packsList into packsLiveData, which the UI observes as packs.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate

class PackListViewModel(savedState: SavedStateHandle) : ViewModel() {

    /**
     * Throws if ARG_PACK_ID is absent, so the owner must supply the arguments from createArgs.
     */
    private val packId = savedState.get<Number>("ARG_PACK_ID")!!.toInt()
    private val packsLiveData = MutableLiveData<List<PackItem<*>>>()
    private val packsListDelegate = MutableLiveDataDelegate(packsLiveData, true)
    var packsList by packsListDelegate
    val packs: LiveData<List<PackItem<*>>> = packsLiveData

    init {
        // The listener is registered once per model, and every change notification reloads the
        // list.
        AppCore.getPackManager<PackItem<Any>, Any>().addOnChangeListener { loadPacks() }
        loadPacks()
    }

    private fun loadPacks() {
        val updatedList = AppCore.getPackManager<PackItem<Any>, Any>().getPackItems(packId)!!
        // An empty result is ignored, so observers keep the previous list.
        if (updatedList.isNotEmpty()) {
            packsList = updatedList
        }
    }

    companion object {
        fun createArgs(packId: Int) = Bundle().apply {
            putInt("ARG_PACK_ID", packId)
        }
    }
}
