package com.ixlevia.telmelix.visual.viewmodel

import android.content.ContentUris
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.project.GalleryScanner
import com.ixlevia.telmelix.core.AppCore
import db.ListItem
import db.PhotoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * The photos of a pack's photo grid (AppPackContentGalleryFragment): the media store's photos of
 * the albums checked in AlbumsDialog (of every album while none is checked), newest first.
 */
class GalleryViewModel : ViewModel() {
    private val mutablePhotos = MutableLiveData<List<ListItem>>()
    val photos: LiveData<List<ListItem>> = mutablePhotos

    fun loadPhotos() {
        viewModelScope.launch(Dispatchers.IO) {
            mutablePhotos.postValue(queryPhotos())
        }
    }

    private fun queryPhotos(): List<ListItem> {
        val photos = mutableListOf<ListItem>()
        try {
            val mimeTypes = GalleryScanner.imageMimeTypes
            var selection = "${MediaStore.Images.Media.MIME_TYPE} IN (${mimeTypes.joinToString(", ") { "?" }})"
            var selectionArgs = mimeTypes
            val albums = GalleryScanner.getAlbums().filter { it.isChecked }.map { it.name }
            if (albums.isNotEmpty()) {
                selection += " AND ${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} IN (${albums.joinToString(", ") { "?" }})"
                selectionArgs += albums
            }
            AppCore.getAppContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs,
                "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                val dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                val orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)
                while (cursor.moveToNext()) {
                    val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn))
                    photos += PhotoItem(uri, cursor.getLong(dateColumn) * 1000, cursor.getInt(orientationColumn))
                }
            }
        } catch (e: Exception) {
            // A failed query shows the photos read before it.
            Logger2.logException(e)
        }
        return photos
    }
}
