/*
 * Holds a newest-first list of media items as LiveData and reloads it whenever the device's
 * external image store changes. Subclasses supply the raw list through queryItems, and reloadItems
 * runs that query on the IO dispatcher, sorts it by date and posts the result. The content
 * observer is registered in init and unregistered in onCleared, so it lasts exactly as long as the
 * view model.
 */
package com.ixlevia.telmelix.main

import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.core.AppContext
import com.ixlevia.telmelix.utils.v5.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class PhotosViewModel : ViewModel() {
    private val mutableItems = MutableLiveData<List<MediaItem>>()
    val items: LiveData<List<MediaItem>> = mutableItems

    /**
     * Change callbacks are delivered on the main looper, and each one triggers a full reload
     * rather than an incremental update.
     */
    private inner class MediaObserver : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            reloadItems()
        }
    }

    private val mediaObserver = MediaObserver()

    init {
        // Passing true also watches descendant URIs, so a change to any single image under the
        // external collection counts.
        AppContext.getContext().contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            mediaObserver
        )
    }

    override fun onCleared() {
        // The resolver would otherwise keep holding this inner-class observer, and with it the
        // view model, after it is cleared.
        AppContext.getContext().contentResolver.unregisterContentObserver(mediaObserver)
    }

    fun reloadItems() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this runs on an IO thread, not the main thread.
            mutableItems.postValue(queryItems().sortedByDescending { it.date })
        }
    }

    protected abstract fun queryItems(): List<MediaItem>
}
