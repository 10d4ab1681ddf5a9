/*
 * Gathers images and videos from MediaStore into one de-duplicated list, sorted in reverse of
 * MediaItem's natural order, and publishes it as LiveData. Two content observers registered in
 * init call loadMedia whenever the external image or video collections change, and onCleared
 * unregisters them. loadMedia collects on the IO dispatcher and ignores calls while a load is
 * still running. The user-selected permission flag is backed by a delegate given the
 * SavedStateHandle, and refreshPermission rewrites it from the current grant state.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import model.MediaItem
import model.MediaSource
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RecentGalleryMediaViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    private val mediaComparator = Comparator<MediaItem> { o1, o2 -> compareMedia(o1, o2) }

    // The default value is read once, when the view model is created
    var isUserSelectedPermissionGranted: Boolean by PermissionUtils.isUserSelectedPermissionGranted(AppCore.getAppContext())
        .let { granted -> SerializableValueDelegate<Boolean>(savedStateHandle, { granted }, null) }

    /**
     * The main-looper Handler makes onChange run on the main thread.
     */
    private val imagesObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            loadMedia()
        }
    }
    private val videoObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            loadMedia()
        }
    }
    private val mutableMediaItems = MutableLiveData<List<MediaItem>>()
    private var loadJob: Job? = null
    val mediaItems: LiveData<List<MediaItem>>
        get() = mutableMediaItems

    init {
        // Passing true also reports changes to item URIs below the collection URI.
        AppCore.getAppContext().contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            imagesObserver
        )

        AppCore.getAppContext().contentResolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            true,
            videoObserver
        )
    }

    /**
     * Unregistering stops the resolver from holding the observers after the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()

        AppCore.getAppContext().contentResolver.unregisterContentObserver(imagesObserver)
        AppCore.getAppContext().contentResolver.unregisterContentObserver(videoObserver)
    }

    private fun compareMedia(o1: MediaItem, o2: MediaItem): Int {
        // Swapping the arguments sorts in descending order, so items comparing greater come first.
        return o2.compareTo(o1)
    }

    private fun collectMedia(): List<MediaItem> {
        // The LinkedHashSet drops items equal to one already added before the list is sorted.
        return LinkedHashSet<MediaItem>().apply {
            addAll(MediaSource.images())
            addAll(MediaSource.videos())
        }.sortedWith(mediaComparator)
    }

    fun loadMedia() {
        // Calls made while a load is still active are ignored, not queued.
        if (loadJob?.isActive == true) return

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this runs off the main thread.
            mutableMediaItems.postValue(collectMedia())
        }
    }

    fun refreshPermission() {
        isUserSelectedPermissionGranted = PermissionUtils.isUserSelectedPermissionGranted(AppCore.getAppContext())
    }
}
