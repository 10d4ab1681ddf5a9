/*
 * Holds the UI state for an image picker: the selected image and position, one-shot events, and a
 * combined tag list. `combinedItems` merges three sources: recent images from one DAO, stored text
 * tags from another, and localized tags passed to `setTags`. It rebuilds the whole list whenever
 * any source emits. Database writes run on `Dispatchers.IO` inside `viewModelScope`, while
 * LiveData values are set with `value`, so those setters must be called on the main thread.
 */
package com.ixlevia.pixabay.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.storage.TagEntity
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.PxbEvent
import com.ixlevia.pixabay.StringIds
import com.ixlevia.pixabay.Tag
import com.ixlevia.pixabay.Tag.LocalizedTag
import com.ixlevia.pixabay.Tag.ResIdTag
import com.ixlevia.pixabay.Tag.ResIdTagAlt
import com.ixlevia.pixabay.Tag.TextTag
import com.ixlevia.pixabay.db.PixabayDatabase
import com.ixlevia.pixabay.toLargeImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PixabayViewModel(application: Application) : AndroidViewModel(application) {
    private val database = PixabayDatabase.getDatabase(application.applicationContext)

    private val imageDao = database.recentImageDao
    private val tagDao = database.imageDao

    var searchQuery = ""
    var pageSize = 5
    /**
     * Starts at -1, and `selectedPositionLiveData` emits only when a different value is assigned,
     * so reassigning the same position is ignored.
     */
    var selectedPosition = -1
        set(value) {
            if (value != field) {
                field = value
                selectedPositionLiveData.value = value
            }
        }
    val selectedImage = MutableLiveData<Pair<String, ImageItem>>()
    val events = MutableLiveData<PxbEvent>()

    val selectedPositionLiveData = MutableLiveData<Int>()


    private val tagsLiveData = MutableLiveData<List<LocalizedTag>?>()

    val images = imageDao.getAll().map { list -> list.map { it.toLargeImageItem() } }
    val combinedItems = MediatorLiveData<List<Tag>>()
    private val tagItems = tagDao.getAll().map { list -> list.map { TextTag(it.tag) } }

    init {
        combinedItems.addSource(images) {
            refreshCombined()
        }
        combinedItems.addSource(tagItems) {
            refreshCombined()
        }
        combinedItems.addSource(tagsLiveData) {
            refreshCombined()
        }
    }

    // The recent-images tag is shown only when there are recent images
    private fun refreshCombined() {
        // The order is fixed: leading tag, the recent tag, stored tags, then localized tags; e.g.
        // two recent images, three stored tags and no localized tags give 1 + 1 + 3 = 5 items.
        combinedItems.value = listOf(ResIdTag(StringIds.leadingTag)) +
                (if (!images.value.isNullOrEmpty()) listOf(ResIdTagAlt(StringIds.recentImagesTag)) else listOf()) +
                (tagItems.value ?: emptyList()) + (tagsLiveData.value ?: emptyList())
    }

    fun selectImage(
        model: ImageItem,
        addToRecent: Boolean = true
    ) {
        if (addToRecent) {
            viewModelScope.launch(Dispatchers.IO) {
                imageDao.insert(model.toRecentImage())
            }
        }

        // The pair carries the image's own `searchQuery`, not this view model's `searchQuery`
        // field.
        selectedImage.value = model.searchQuery to model
    }

    fun addRecentImage(model: ImageItem) {
        viewModelScope.launch(Dispatchers.IO) {
            imageDao.insert(model.toRecentImage())
        }
    }

    fun postEvent(event: PxbEvent) {
        events.value = event
    }

    fun setTags(map: HashMap<String, String>?) {
        // A null map clears the localized tags; otherwise they are sorted by `sanitizedTag`, where
        // a null first tag compares as equal and a null second tag compares as an empty string.
        tagsLiveData.value = map?.entries?.map { LocalizedTag(it.key, it.value) }?.sortedWith { b1, b2 ->
            if (b1 != null) {
                b1.sanitizedTag?.compareTo(b2?.sanitizedTag ?: "") ?: 0
            } else {
                0
            }
        }
    }

    fun deleteTag(tag: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the tag string comes from the caller; the second field is always 0L.
            tagDao.delete(TagEntity(tag, 0L))
        }
    }
}
