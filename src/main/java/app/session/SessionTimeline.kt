/*
 * Collects one session's recorded data: screen timelines with their events, sent and pending
 * network events, event and meta JSON arrays, a duration and a session name. Add methods append to
 * live lists. Reset methods swap in fresh JSON arrays, while clear methods empty the lists in
 * place. buildEventsJson serializes sent network events and then pending ones into one array.
 * buildTimelineSet collects the timeline names, and countEvents tallies the timeline events whose
 * types are not excluded.
 */
package app.session

import java.util.HashSet
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SessionTimeline : SessionTimelineApi {

    override fun addEventJson(json: JSONObject) {
        eventJson.put(json)
    }

    override fun addTimeline(timelineData: TimelineData) {
        timelines.add(timelineData)
    }

    override fun addMetaJson(json: JSONObject) {
        metaJson.put(json)
    }

    override fun addNetworkEvent(event: NetworkEvent) {
        networkEvents.add(event)
    }

    override fun clearPendingEvents() {
        pendingEvents.clear()
    }

    override fun addPendingEvent(event: NetworkEvent) {
        pendingEvents.add(event)
    }

    override fun clearTimelines() {
        timelines.clear()
    }

    /**
     * Gives the most recently added timeline's name, or an empty string when no timeline exists.
     */
    override fun getLastTimelineName(): String =
        if (timelines.isNotEmpty()) timelines[timelines.size - 1].name else ""

    override fun clearNetworkEvents() {
        networkEvents.clear()
    }

    /**
     * Replaces the array instead of emptying it, so an array a caller fetched earlier keeps its
     * items.
     */
    override fun resetMetaJson() {
        metaJson = JSONArray()
    }

    override fun resetEventJson() {
        eventJson = JSONArray()
    }

    override var timelines: ArrayList<TimelineData> = ArrayList()
        private set
    override var networkEvents: ArrayList<NetworkEvent> = ArrayList()
        private set
    var pendingEvents: ArrayList<NetworkEvent> = ArrayList()
        private set
    override var eventJson: JSONArray = JSONArray()
        private set
    var metaJson: JSONArray = JSONArray()
        private set

    override var duration: Float = 0F

    override var sessionName: String? = null

    fun buildTimelineSet(): HashSet<TagItem> {
        val tagItemSet = HashSet<TagItem>()
        for (timelineData in timelines) {
            val timelineName = timelineData.name
            tagItemSet.add(TagItem(timelineName))
        }
        return tagItemSet
    }

    fun buildEventsJson(): JSONArray {
        val anr = JSONArray()
        // Sent events are written first and pending events after them; neither source list is
        // changed.
        writeEvents(networkEvents, anr)
        writeEvents(pendingEvents, anr)
        return anr
    }

    fun countEvents(): Int {
        var count = 0
        for (timelineData in timelines) {
            for (timelineEventWithName in timelineData.events) {
                // Events of types 10, 3, 4, 5 and 2 are skipped; for example, events of types 1, 2
                // and 7 give a count of 2.
                if (timelineEventWithName.type != 10 && timelineEventWithName.type != 3 && timelineEventWithName.type != 4 && timelineEventWithName.type != 5 && timelineEventWithName.type != 2) {
                    count++
                }
            }
        }
        return count
    }

    companion object {
        @JvmStatic
        fun writeEvents(events: ArrayList<NetworkEvent>, jsonEvents: JSONArray) {
            try {
                for (next in events) {
                    val jSONObject = JSONObject()
                    jSONObject.put("name", next.name)
                    // Rounds the time to three decimals with English-locale formatting, so the
                    // decimal separator is a dot when the text is parsed back; 1.23456 becomes
                    // 1.235.
                    jSONObject.put("time", String.format(Locale.ENGLISH, "%.3f", next.time).toFloat())
                    jSONObject.put("screen", next.screen)
                    // The internal key is written only when true and is left out otherwise.
                    if (next.isInternal) {
                        jSONObject.put("internal", true)
                    }
                    if (next.params != null) {
                        jSONObject.put("params", JSONObject(next.params))
                    }
                    jsonEvents.put(jSONObject)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
