/*
 * Keeps the list of gallery photos the user picked, capped at 16, along with a progress state for
 * checking whether they can still be decoded. The list sits in a LiveData backed by the
 * SavedStateHandle. Every change edits that ArrayList in place and then assigns it back through
 * setSelectedPhotos. Adding while the list is full sends a one-shot message event instead of
 * adding. checkSelectedPhotosAvailability suspends, so it must be called from a coroutine.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BelnebexSelectedPhotosViewModel(savedState: SavedStateHandle) : ViewModel() {

    /**
     * Each event is a one-shot Unit that signals an add was refused because 16 photos are already
     * selected.
     */
    private val _messageEvents = MutableLiveData<ConsumableValue<Unit>>()

    private val checkProgressLiveData = MutableLiveData<ProgressState>()
    /**
     * Writes to this property go to checkProgressLiveData, and only
     * checkSelectedPhotosAvailability writes it, first IN_PROGRESS and then IDLE.
     */
    private var checkSelectedPhotosAvailability: ProgressState by MutableLiveDataDelegate(checkProgressLiveData, true)

    private val _selectedGalleryPhotoListLiveData: MutableLiveData<ArrayList<GalleryPhoto>> by SavedStateLiveDataDelegate(
        savedState,
        ArrayList<GalleryPhoto>(),
        null
    )

    /**
     * Reads and writes go through _selectedGalleryPhotoListLiveData, and the same ArrayList
     * instance is mutated in place.
     */
    var selectedGalleryPhotoList: ArrayList<GalleryPhoto> by MutableLiveDataDelegate(_selectedGalleryPhotoListLiveData, false)

    private val selectedPhotosLiveData: LiveData<ArrayList<GalleryPhoto>> = _selectedGalleryPhotoListLiveData

    fun getCheckProgressLiveData(): LiveData<ProgressState> {
        return checkProgressLiveData
    }

    fun getSelectedPhotosLiveData(): LiveData<ArrayList<GalleryPhoto>> {
        return selectedPhotosLiveData
    }

    fun getMessageEvents(): LiveData<ConsumableValue<Unit>> = _messageEvents

    fun addPhoto(photo: GalleryPhoto) {
        if (isSelectionFull()) {
            notifyLimitReached()
            return
        }

        selectedGalleryPhotoList.add(photo)
        // Reassign to notify observers
        setSelectedPhotos(selectedGalleryPhotoList)
    }

    fun addPhotos(list: List<PhotoPath?>) {
        if (isSelectionFull()) {
            notifyLimitReached()
            return
        }

        // Drops null and empty paths, and the !! below depends on this filter.
        val filteredPaths = list.filter { it != null && !it.isEmpty() }
        
        // The id is the hash of the URI string, so equal URIs get equal ids, and the last two
        // arguments are zero.
        val photosToAdd = filteredPaths.map { photoPath ->
            GalleryPhoto(photoPath!!.uri.hashCode().toLong(), Uri.parse(photoPath.uri), 0L, 0)
        }
        
        // With 13 selected and 5 new paths, remainingSlots is 3, so only the first 3 are added and
        // the other 2 are dropped without an event.
        val remainingSlots = 16 - selectedGalleryPhotoList.size
        if (remainingSlots > 0) {
            val photosToTake = photosToAdd.take(remainingSlots)
            selectedGalleryPhotoList.addAll(photosToTake)
            setSelectedPhotos(selectedGalleryPhotoList)
        }
    }

    /**
     * position must be a valid index, or removeAt throws IndexOutOfBoundsException.
     */
    fun removePhoto(position: Int) {
        selectedGalleryPhotoList.removeAt(position)
        // Reassign to notify observers
        setSelectedPhotos(selectedGalleryPhotoList)
    }

    /**
     * Returns true only when some photo failed to decode and was removed, and an empty list
     * returns false without touching the progress state.
     */
    suspend fun checkSelectedPhotosAvailability(context: Context): Boolean {
        if (selectedGalleryPhotoList.isEmpty()) return false

        setCheckProgress(ProgressState.IN_PROGRESS)
        val resolver = context.contentResolver
        // Decoding runs on the IO dispatcher, and filter keeps the original order.
        val availablePhotos = withContext(Dispatchers.IO) {
            selectedGalleryPhotoList.filter { EditableImage.canDecodeUri(it.uriToString(), resolver) }
        }

        // filter never adds items, so the sizes differ only when photos were dropped.
        val isPhotosRemoved = availablePhotos.size != selectedGalleryPhotoList.size
        if (isPhotosRemoved) {
            selectedGalleryPhotoList.clear()
            selectedGalleryPhotoList.addAll(availablePhotos)
            // Reassign to notify observers
            setSelectedPhotos(selectedGalleryPhotoList)
        }

        setCheckProgress(ProgressState.IDLE)
        return isPhotosRemoved
    }

    private fun isSelectionFull(): Boolean {
        // 16 is the same cap that addPhotos uses to size remainingSlots.
        return selectedGalleryPhotoList.size >= 16
    }

    private fun notifyLimitReached() {
        _messageEvents.value = ConsumableValue(Unit)
    }

    private fun setSelectedPhotos(list: ArrayList<GalleryPhoto>) {
        selectedGalleryPhotoList = list
    }

    private fun setCheckProgress(progress: ProgressState) {
        checkSelectedPhotosAvailability = progress
    }
}
