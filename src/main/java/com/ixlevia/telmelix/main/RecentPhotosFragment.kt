package com.ixlevia.telmelix.main

import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.items.GalleryPhotoItem
import app.items.GalleryVideoItem
import app.project.GalleryScanner
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto
import com.ixlevia.telmelix.utils.gallery.GalleryVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recent results: the photos and videos of the folder the app saves to (and of the SD card
 * folder, when one is chosen), newest first. The list is read again when the media store changes.
 */
class RecentPhotosFragment : PhotosFragment() {

    private val mediaObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            if (view != null) loadRecentResults()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireContext().contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver)
        requireContext().contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver)
        loadRecentResults()
    }

    override fun onDestroyView() {
        requireContext().contentResolver.unregisterContentObserver(mediaObserver)
        super.onDestroyView()
    }

    private fun loadRecentResults() {
        val glide = Glide.with(this)
        viewLifecycleOwner.lifecycleScope.launch {
            val files = withContext(Dispatchers.IO) { GalleryScanner.allGalleryFiles.sortedByDescending { it.dateModified } }
            setItems(files.mapNotNull {
                when (it) {
                    is GalleryPhoto -> GalleryPhotoItem(glide, it)
                    is GalleryVideo -> GalleryVideoItem(glide, it)
                    else -> null
                }
            })
        }
    }
}
