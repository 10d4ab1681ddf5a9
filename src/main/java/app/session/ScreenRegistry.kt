/*
 * Keeps mutable in-memory screen bookkeeping: lists of active, last, pending and ignored screen
 * names, event names and timeline events, plus a level and a flag. Callers fill the lists through
 * add methods and read them back through getters that return the live collections, so a caller's
 * later changes show up here too. clearScreenTags empties the tag lists and also drops pending
 * screens unless the flag is set. No add method checks for duplicates, so adding a name twice
 * stores it twice.
 */
package app.session

import android.util.Pair

class ScreenRegistry : ScreenRegistryApi {

    override fun clearPendingScreens() {
        this.pendingScreens.clear()
    }

    override fun setLevel(level: Int) {
        this.level = level
    }

    override fun addScreenTags(screenTagName: ArrayList<String>) {
        this.activeScreenNames.addAll(screenTagName)
    }

    override fun addEventName(s: String) {
        this.eventNames.add(s)
    }

    override fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    override fun clearScreenTags() {
        this.activeScreenNames.clear()
        this.screenTags.clear()
        this.lastScreens.clear()
        // Pending screens are kept while the flag is set
        if (this.pendingScreens.isNotEmpty()) {
            if (!this.flag) {
                this.pendingScreens.clear()
            }
        }
    }

    override fun putScreenState(s: String) {
        // Writes into screenNameMap, not screenStates, with an empty value; putting the same name
        // again just overwrites that entry.
        this.screenNameMap[s] = this.emptyString
    }

    override fun addTimelineEvent(timelineEvent: TimelineEvent) {
        this.timelineEvents.add(timelineEvent)
    }

    /**
     * Returns the live map, so clearIgnoredAndMap also empties any reference a caller is holding.
     */
    override fun getScreenNameMap(): HashMap<String, String> = this.screenNameMap

    override fun addScreenNames(screenTagName: ArrayList<String>) {
        this.lastScreens.addAll(screenTagName)
    }

    override fun getLevel(): Int = this.level

    override fun addPendingScreens(screenTagName: ArrayList<String>) {
        this.pendingScreens.addAll(screenTagName)
    }

    override fun getEventNames(): ArrayList<String> = this.eventNames

    override fun addIgnoredScreens(ignoreList: ArrayList<String>) {
        this.ignoredScreens.addAll(ignoreList)
    }

    override fun getLastScreens(): ArrayList<String> = this.lastScreens

    override fun getTimelineEvents(): ArrayList<TimelineEvent> = this.timelineEvents

    override fun reset() {

    }

    override fun getPendingScreens(): ArrayList<String> = this.pendingScreens

    override fun clearIgnoredAndMap() {
        this.ignoredScreens.clear()
        this.screenNameMap.clear()
    }

    override fun pairLastScreen() {
        if (this.lastScreens.isNotEmpty()) {
            // The pair is built but not kept
            Pair(this.lastScreens[this.lastScreens.size - 1], this.emptyString)
        }
    }

    /**
     * Nothing in this class writes to screenStates, so it only holds entries that callers put into
     * the returned map.
     */
    override fun getScreenStates(): HashMap<String, String> = this.screenStates

    override fun getEmptyString(): String = this.emptyString

    /**
     * Returns activeScreenNames rather than the screenTags field, which this class only ever
     * clears.
     */
    override fun getScreenTags(): ArrayList<String> = this.activeScreenNames

    private val activeScreenNames: ArrayList<String> = ArrayList<String>()
    private val screenTags: ArrayList<String> = ArrayList<String>()
    private val lastScreens = ArrayList<String>()
    private val pendingScreens = ArrayList<String>()
    private val ignoredScreens = ArrayList<String>()
    private val eventNames = ArrayList<String>()
    private val screenStates = HashMap<String, String>()
    private val screenNameMap = HashMap<String, String>()
    private val timelineEvents = ArrayList<TimelineEvent>()
    /**
     * Level starts at 0 and the flag at false, so clearScreenTags drops pending screens until
     * setFlag(true) is called.
     */
    private var level: Int = 0
    private var flag: Boolean = false
    private val emptyString: String = ""

}
