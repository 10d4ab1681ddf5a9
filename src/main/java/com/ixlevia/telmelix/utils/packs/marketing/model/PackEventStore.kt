package com.ixlevia.telmelix.utils.packs.marketing.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * The pack events' config that the pack-event editor edits: a JSON list of events in [file], read when the store
 * is made and written on every change; [events] follows it.
 */
class PackEventStore(private val file: File) {

    private val gson = Gson()
    private var list: List<PackEvent> = load()
    private val liveEvents = MutableLiveData(list)

    private fun load(): List<PackEvent> {
        if (!file.exists()) return emptyList()
        val type = object : TypeToken<List<PackEvent>>() {}.type
        return gson.fromJson<List<PackEvent>>(file.readText(), type) ?: emptyList()
    }

    private fun save(newList: List<PackEvent>) {
        list = newList
        file.parentFile?.mkdirs()
        file.writeText(gson.toJson(newList))
        liveEvents.value = newList
    }

    fun events(): LiveData<List<PackEvent>> = liveEvents

    fun getEvents(): List<PackEvent> = list

    fun findEvent(id: Long): PackEvent? = list.firstOrNull { it.id == id }

    fun addEvent(event: PackEvent) {
        val id = (list.maxOfOrNull { it.id } ?: 0) + 1
        save(list + event.copy(id = id))
    }

    fun updateEvent(id: Long, name: String, startTime: Long, endTime: Long, packIds: Set<Int>) {
        save(list.map { if (it.id == id) PackEvent(name, startTime, endTime, packIds.toMutableSet(), id) else it })
    }

    fun removeEvent(id: Long) {
        save(list.filter { it.id != id })
    }

    /** The events that sell the pack; with [withOthers] the other events follow them. */
    fun eventsForPack(packId: Int, withOthers: Boolean): List<PackEvent> {
        val (ofPack, others) = list.partition { packId in it.packIds }
        return if (withOthers) ofPack + others else ofPack
    }

    /** The pack is sold by exactly the events [eventIds]. */
    fun assignEvents(packId: Int, eventIds: List<Long>) {
        save(list.map {
            val ids = it.packIds.toMutableSet()
            if (it.id in eventIds) ids.add(packId) else ids.remove(packId)
            it.copy(packIds = ids)
        })
    }
}
