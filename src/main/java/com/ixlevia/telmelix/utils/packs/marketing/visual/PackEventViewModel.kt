package com.ixlevia.telmelix.utils.packs.marketing.visual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.packs.marketing.model.PackEvent
import com.ixlevia.telmelix.utils.packs.marketing.model.PackEventStore
import java.io.File

/**
 * State the pack-event editor's pages share: the events store, the pack the editor was opened for, the packs an
 * event already has (for the pack list to mark) and the packs picked there (for the event page to add).
 */
class PackEventViewModel : ViewModel() {

    private val store = PackEventStore(File(AppCore.getAppContext().filesDir, "pack_events.json"))
    private var currentPack: PackItem<*>? = null
    private val addedPacks = MutableLiveData<Set<Int>>(emptySet())
    private val selectedPacks = MutableLiveData<List<Int>>(emptyList())

    fun getPackEventStore(): PackEventStore = store

    fun getLiveDataPackEvents(): LiveData<List<PackEvent>> = store.events()

    /** The events that sell the current pack. */
    fun getPackEvents(): List<PackEvent> = currentPack?.let { store.eventsForPack(it.packId, false) } ?: emptyList()

    fun getCurrentPack(): PackItem<*>? = currentPack

    fun setCurrentPack(pack: PackItem<*>?) {
        currentPack = pack
    }

    fun setSelectedPacks(selected: Set<Int>) {
        addedPacks.value = selected
    }

    fun packsAdded(): LiveData<Set<Int>> = addedPacks

    fun addPacks(ids: Collection<Int>) {
        selectedPacks.value = ids.toList()
    }

    fun getLiveDataPackEventPacksListSelected(): LiveData<List<Int>> = selectedPacks

    fun clearSelected() {
        selectedPacks.value = emptyList()
    }

    fun resetState() {
        addedPacks.value = emptySet()
    }
}
