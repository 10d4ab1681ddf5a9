/*
 * Holds the state of a keyword search screen: the names to show, a text filter and one-shot
 * selection events, with the names, filter and empty-result queries kept in the saved state.
 * initData loads a keyword-to-pack-id index off the main thread and follows the stored search
 * history, filling the shown list with history plus recommendations while the filter is empty.
 * search switches the shown list between all keywords and recent ones and sets the filter.
 * setResults records what filtering produced, so a submitted query can fall back to its first
 * result. Opening a keyword emits an event, logs it and writes it to the history, which the
 * history collector then picks up.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.prefs.SearchHistoryKeys
import app.prefs.dataStore
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.repository.PackRepository
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.KeywordRepository
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KeywordsSearchViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val dataStore: DataStore<Preferences> = PSApplication.getInstance().dataStore
    private val packRepository = PackRepository()
    /**
     * Null until setResults is first called; openKeywordByQuery uses its first element as a
     * fallback.
     */
    private var lastResults: List<String>? = null

    /**
     * Maps each keyword to its pack ids; empty until the index loaded by initData arrives, so
     * openKeywordByQuery finds nothing before then.
     */
    private val packsByKeyword: MutableMap<String, Set<Int>> = mutableMapOf()
    private val allKeywordNames = ArrayList<String>()
    private val recentKeywords = ArrayList<String>()

    val currentNamesStream: MutableLiveData<ArrayList<String>> by SavedStateLiveDataDelegate(savedState, arrayListOf<String>(), null)
    private var currentNames: ArrayList<String> by MutableLiveDataDelegate(currentNamesStream, true)

    val filterStream: LiveData<String> by SavedStateLiveDataDelegate(savedState, "", null)
    var filter: String by MutableLiveDataDelegate(filterStream, true)

    private val eventData = MutableLiveData<LiveDataEvent<Event>>()
    val events: LiveData<LiveDataEvent<Event>> get() = eventData
    var event: LiveDataEvent<Event> by MutableLiveDataDelegate(eventData, true)

    // The initial set is created once and handed out by the initializer
    private var queriesWithEmptyResults: HashSet<String> by SerializableValueDelegate(
        savedState, hashSetOf<String>().let { initial -> { initial } }, null
    )


    fun search(query: String?) {

        val filterQuery = query
        if (!filterQuery.isNullOrEmpty()) {
            // Holds -1 when no shown name starts with the query, case ignored; with "Cats" shown
            // and query "ca" it is 0, so only the filter changes.
            val hasPrefixMatch = currentNames.indexOfFirst { it.startsWith(filterQuery, ignoreCase = true) }

            // A shown name already matches the query: only update the filter
            if (hasPrefixMatch != -1) {
                filter = filterQuery
                return
            }
        }

        // Show all keywords for a query, the recent ones otherwise
        currentNames = if (!filterQuery.isNullOrEmpty()) {
            allKeywordNames
        } else {
            recentKeywords
        }

        // Apply the trimmed query as the new filter
        filter = query?.trim() ?: ""
    }

    fun clearSearch(){
        search("")
    }


    fun onKeywordClick(keywordName: String) {
        filter = PackNameFormatter.format(keywordName)
    }

    fun openKeywordByQuery(query: String) {
        // Takes the first key in the map's iteration order that starts with the query, case
        // ignored.
        val match = packsByKeyword.entries.firstOrNull{ it.key.startsWith(query, ignoreCase = true)}
        if (match != null) {
            openKeyword(match.key, match.value)
        } else {
            // Nothing opens when lastResults is null or empty or no key starts with its first
            // element.
            lastResults?.firstOrNull()?.let { firstResult ->
                packsByKeyword.entries
                    .firstOrNull { it.key.startsWith(firstResult, ignoreCase = true) }
                    ?.let { openKeyword(it.key, it.value) }
            }
        }
    }

    /**
     * Stores the latest search results and remembers queries that had none.
     */
    fun setResults(sequence: CharSequence?, results: List<String>?) {
        lastResults = results
        // Only a non-null, empty result list with a known query is recorded; the set keeps each
        // repeated query once.
        if (results?.isEmpty() == true && sequence != null) {
            queriesWithEmptyResults.add(sequence.toString())
        }
    }



    fun onSearchSubmitted(index: Int) {
        // An empty filter is not submitted.
        if (filter.isEmpty()) return
        openKeywordByQuery(filter)
    }


    private fun openKeyword(keyword: String, packs: Set<Int>) {
        // The event gets its own copy of the pack ids.
        event = LiveDataEvent(Event.KeywordSelected(keyword, packs.toSet()))

        val params = HashMap<String, String>()
        params.put("name", keyword)

        AppCore.logEventWithArgs(
            "Open keyword", params
        )
        saveKeywordToHistory(keyword)
    }

    /**
     * Save selected keyword to recent search list (max 100 items).
     */
    private fun saveKeywordToHistory(keyword: String) {
        // Two edits run one after the other: the first removes the keyword and keeps the first 100
        // entries, the second adds it and keeps the last 100 of the set's list order. Each edit
        // makes dataStore.data emit, which the collector in initData receives.
        viewModelScope.launch {
            dataStore.edit { preferences ->
                val recentKeywords = preferences[SearchHistoryKeys.searchHistoryKey]
                    ?.toMutableSet() ?: mutableSetOf()
                recentKeywords.remove(keyword)
                preferences[SearchHistoryKeys.searchHistoryKey] = recentKeywords.toList().take(100).toSet()
            }
            dataStore.edit { preferences->
                val recentKeywords = preferences[SearchHistoryKeys.searchHistoryKey]
                    ?.toMutableSet() ?: mutableSetOf()
                recentKeywords.add(keyword)
                preferences[SearchHistoryKeys.searchHistoryKey] = recentKeywords.toList().takeLast(100).toSet()
            }
        }
    }

    /**
     * Sorts keyword names in natural string order.
     */
    private fun sortKeywords(keywordList: List<String>): List<String> {
        // compareTo is case-sensitive, so "Zebra" sorts before "apple".
        return keywordList.toMutableList().sortedWith { a, b -> a.compareTo(b) }
    }

    /**
     * Log queries with empty results on ViewModel clear.
     */
    override fun onCleared() {
        super.onCleared()
        // The whole set is logged as its string form, for example "[foo, bar]".
        if (queriesWithEmptyResults.isNotEmpty()) {
            AppCore.logEventWithArgs(
                "KeywordsSearchQueriesWithEmptyResults",
                mapOf("queries" to queriesWithEmptyResults.toString()))
        }
    }


    fun matchesQuery(keywordName: String, query: CharSequence?): Boolean {
        // A null query matches every name; the query is trimmed, so "  cat " matches "Wildcat".
        if (query == null) return true
        return keywordName.contains(query.trim(), ignoreCase = true)
    }

    fun initData() {
        viewModelScope.launch {
            val keywordIndex = withContext(Dispatchers.IO) { packRepository.buildKeywordIndex() }
            packsByKeyword.clear()
            packsByKeyword.putAll(keywordIndex)
            allKeywordNames.clear()
            // toSet keeps the sorted order and drops duplicates.
            allKeywordNames.addAll(sortKeywords(packsByKeyword.keys.toList()).toSet())

        }

        // Runs for the view model's lifetime; each history change refreshes recentKeywords, but
        // the shown list is only replaced while the filter is empty.
        viewModelScope.launch {
            dataStore.data
                .map { preferences -> preferences[SearchHistoryKeys.searchHistoryKey] ?: emptySet() }
                .collect { keywordsSet ->
                    recentKeywords.clear()
                    recentKeywords.addAll(keywordsSet.toList())
                    if (filter.isEmpty()) {
                        val mostLiked = KeywordRepository.getRecommendations().mapNotNull { it.word }
                        // History entries come first; recommendations already in the history are
                        // not added again.
                        val summed = buildSet {
                            addAll(recentKeywords)
                            addAll(mostLiked)
                        }
                        currentNames = ArrayList(summed)
                    }
                }
        }
    }





    sealed class Event {
        class KeywordSelected(val keyword: String, val packs: Set<Int>): Event() {
            /**
             * Two events are equal when both the keyword and the pack id set are equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is KeywordSelected) return false

                if (keyword != other.keyword) return false
                if (packs != other.packs) return false

                return true
            }

            override fun hashCode(): Int {
                var result = keyword.hashCode()
                result = 31 * result + packs.hashCode()
                return result
            }

            override fun toString(): String {
                return "KeywordSelectedEvent(keyword=$keyword, packs=$packs)"
            }


        }
    }
}
