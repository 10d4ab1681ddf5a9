/*
 * Supplies the tag list for a search screen: the content repository's observable is mapped to keep
 * only tags with at least one active pack for the current content type, then sorted. contentType
 * is read again on each repository emission, so changing it only affects the list at the next
 * emission. Query text and one-shot selection events are exposed as LiveData, and queries started
 * in mode 0 are collected in a saved set that is logged as an analytics event in onCleared.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Tag
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ContentRepository
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.extensions.equalsIgnoreCaseNullable
import com.ixlevia.telmelix.utils.packs.CollectionType

class TagsSearchViewModel(savedState: SavedStateHandle) : ViewModel() {

    private var contentType: CollectionType? = null

    /**
     * The stream is created on the first getTags call, not when the view model is built.
     */
    private val tags = lazyUnsynchronized { createTagsStream() }

    private val queryStream = MutableLiveData<String>()
    var filter: String by MutableLiveDataDelegate(queryStream, true)

    private val eventStream = MutableLiveData<LiveDataEvent<SearchEvent>>()
    var event: LiveDataEvent<SearchEvent> by MutableLiveDataDelegate(eventStream, true)

    // The same set instance serves as the default value while nothing is saved yet
    private var queriesWithEmptyResults: HashSet<String> by HashSet<String>().let { initial ->
        SerializableValueDelegate(savedState, { initial }, null)
    }

    private var searching = false
    private var lastQuery: String? = null
    private var searchMode = 0

    /**
     * Each repository emission runs the pack filter first and then the sort.
     */
    private fun createTagsStream(): LiveData<List<Tag>> {
        val allTags = ContentRepository.getInstance().observable
        val filtered = allTags.map { filterTagsByContent(it) }
        return filtered.map { sortTags(it) }
    }

    private fun postEvent(searchEvent: SearchEvent) {
        event = LiveDataEvent(searchEvent)
    }

    /**
     * Works on a copy so the repository's list is never modified; with no content type every tag
     * is returned unchanged. A tag whose packs are [a, b] stays when only b is active and is
     * dropped when neither is. Removing through the pack iterator requires filterPacks to return a
     * mutable collection.
     */
    private fun filterTagsByContent(tags: List<Tag>): List<Tag> {
        val result = ArrayList(tags)
        contentType?.let { type ->
            val activePacks = AppCore.getPackManager<PackItem<Any>, Any>().getPackIds(type.id)
            val iterator = result.iterator()
            while (iterator.hasNext()) {
                val packs = AppCore.getPackManager<PackItem<Any>, Any>().filterPacks(iterator.next().packs)
                val packIterator = packs.iterator()
                while (packIterator.hasNext()) {
                    if (!activePacks.contains(packIterator.next())) packIterator.remove()
                }
                if (packs.isEmpty()) iterator.remove()
            }
        }
        return result
    }

    private fun sortTags(tagList: List<Tag>): List<Tag> {
        return tagList.toMutableList().apply {
            // Compares tags by their first constructor component; toMutableList leaves the input
            // list unchanged.
            sortWith { (firstName), (secondName) -> firstName.compareTo(secondName) }
        }
    }

    fun updateFilter(value: String?) {
        // Null becomes an empty string, so this path never puts null into queryStream.
        filter = value.orEmpty()
    }

    override fun onCleared() {
        super.onCleared()
        // Nothing is logged when no query was recorded. Type id 14 adds no suffix; any other type
        // appends "-" and its name, so queries [cat, dog] give "[cat, dog]-" plus that name.
        if (queriesWithEmptyResults.isNotEmpty()) {
            var suffix: String = ""
            contentType?.let { type ->
                if (type.id != 14) {
                    suffix = "-" + CollectionType.nameOf(type.id)
                }
            }
            AppCore.logEventWithArgs("AllTagsSearchQueriesWithEmptyResults", mapOf("queries" to queriesWithEmptyResults.toString() + suffix))
        }
    }

    fun beginSearch(query: CharSequence?, mode: Int) {
        searching = true
        lastQuery = query?.toString()
        searchMode = mode
        // Only mode 0 records the query, and a null query records nothing.
        if (mode == 0) {
            query?.toString()?.let { queriesWithEmptyResults.add(it) }
        }
    }

    fun endSearch() {
        searching = false
    }

    /**
     * A null query matches every tag. Otherwise the trimmed query is compared without case against
     * the id, the display name and each alternate name, so " Cat " matches the id "cat"; a null
     * alterNames list adds no match.
     */
    fun matchesQuery(tag: Tag, query: CharSequence?): Boolean {
        if (query == null) return true
        val trimmedQuery = query.trim()
        return tag.id.equalsIgnoreCaseNullable(trimmedQuery) ||
                tag.displayName.equalsIgnoreCaseNullable(trimmedQuery) ||
                tag.alterNames?.any { it.equalsIgnoreCaseNullable(trimmedQuery) } == true
    }

    fun setContentType(type: CollectionType?) {
        contentType = type
    }

    fun openTag(tag: Tag) {
        // The event carries the current content type, and the LiveDataEvent wrapper gives each
        // selection its own event object.
        postEvent(SearchEvent.TagSelectedEvent(tag, contentType))
        AppCore.logEventWithArgs("Open tag", hashMapOf<String, String>().apply {
            put("name", tag.id)
        })
    }

    fun getQueryStream(): LiveData<String> = queryStream
    fun getEventStream(): LiveData<LiveDataEvent<SearchEvent>> = eventStream

    /**
     * The first call creates the stream and starts observing the repository.
     */
    fun getTags(): LiveData<List<Tag>> = tags.value

    /**
     * Sealed, so a when over SearchEvent is exhaustive with its single subtype.
     */
    sealed class SearchEvent {
        data class TagSelectedEvent(val tag: Tag, val contentType: CollectionType?) : SearchEvent()
    }

}
