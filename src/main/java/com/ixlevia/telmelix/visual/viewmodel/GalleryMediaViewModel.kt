/*
 * Keeps a live MediaStore cursor of gallery images and videos, filtered by the albums the user has
 * checked, and turns its rows into gallery items. load() starts a coroutine that first scans
 * albums and hands them to the shared albumsViewModel, then queries media and swaps the new cursor
 * into data. A content observer on external files calls load() on every change, and a call made
 * while a load is still running returns at once. albumsViewModel must be assigned before load()
 * first runs, and onCleared() releases the observer and the cursor.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.content.ContentUris
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.project.Album
import app.project.DatedGalleryItem
import app.project.GalleryScanner
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto
import com.ixlevia.telmelix.utils.gallery.GalleryVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryMediaViewModel(savedStateHandle: SavedStateHandle): ViewModel() {

    /** Latest media cursor for the selected albums */
    private val cursorData = MutableLiveData<Cursor>()
    var data by MutableLiveDataDelegate(cursorData, true)

    val dataLive: LiveData<Cursor>
        get() = cursorData

    /** Permission state at creation, used as the default value below */
    private val initialPermissionGranted = PermissionUtils.hasUserSelectedMediaAccess(AppCore.getAppContext())

    /** Whether user-selected media access is granted, kept in the saved state */
    var isUserSelectedPermissionGranted by SerializableValueDelegate(
        savedStateHandle = savedStateHandle,
        defaultValueSupplier = { initialPermissionGranted },
        explicitKey = null
    )

    fun updateUserSelectedPermission() {
        // Re-reads the grant so the next loadAlbums call sees it; because the value lives in the
        // SavedStateHandle, it survives process recreation.
        isUserSelectedPermissionGranted = PermissionUtils.hasUserSelectedMediaAccess(AppCore.getAppContext())
    }

    /** Generic one-shot events for media selection and for refresh requests */
    private val _selectionEvents = MutableLiveData<ConsumableValue<Pair<Uri, Boolean>>>()
    val selectionEventsLive: LiveData<ConsumableValue<Pair<Uri, Boolean>>> = _selectionEvents

    private val _refreshEvents = MutableLiveData<ConsumableValue<Unit>>()
    val refreshEventsLive: LiveData<ConsumableValue<Unit>> = _refreshEvents

    fun postMediaSelected(uri: Uri, selected: Boolean) {
        // postValue allows calls from background threads; observers get the value later on the
        // main thread.
        _selectionEvents.postValue(ConsumableValue(uri to selected))
    }

    fun postRefresh() {
        _refreshEvents.postValue(ConsumableValue(Unit))
    }

    /** Albums found on the device; the checked ones filter the media query */
    private val albums = arrayListOf<Album>()
    /**
     * Refers to the same list object as albums, so the clear and addAll in loadAlbums show through
     * here without any reassignment.
     */
    var currentAlbums: List<Album> = albums
        private set

    lateinit var albumsViewModel: AlbumListViewModel

    var cursor: Cursor? = null

    /** Running load job, used to skip overlapping loads */
    private var loadJob: Job? = null

    /** Observes content changes and reloads as needed */
    private val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        // Runs on the main looper for every change under the external files URI. load() ignores
        // the request when a load is already active.
        override fun onChange(selfChange: Boolean) {
            load()
        }
    }

    init {
        val context = AppCore.getAppContext()

        // Passing true also reports changes to descendant URIs, such as single rows.
        context.contentResolver.registerContentObserver(
            MediaStore.Files.getContentUri("external"),
            true,
            contentObserver
        )
    }

    /** Loads the albums on Dispatchers.IO and hands them to [albumsViewModel] */
    private suspend fun loadAlbums() {
        withContext(Dispatchers.IO) {
            val sourceAlbums = GalleryScanner.getAlbums()

            // With user-selected access every album starts checked, so loadPhotos then filters by
            // all of them.
            if (isUserSelectedPermissionGranted) {
                sourceAlbums.forEach {
                    it.setChecked(true)
                }
            }

            albums.clear()
            albums.addAll(sourceAlbums)
        }
        // Back on the caller's (main) thread, where the albums' LiveData may be set.
        albumsViewModel.setAlbums(albums)
    }

    /** Loads media from the currently checked albums; runs on Dispatchers.IO */
    private suspend fun loadPhotos() {
        withContext(Dispatchers.IO) {
            val uri = if (PermissionUtils.hasExternalStorageAccess()) {
                MediaStore.Files.getContentUri("external")
            } else {
                MediaStore.Files.getContentUri("internal")
            }

            val mimeTypes = GalleryScanner.imageMimeTypes
            // One placeholder per mime type, so three types give "mime_type IN (?, ?, ?)" and the
            // values bind through selectionArgs.
            var selection = "${MediaStore.Files.FileColumns.MIME_TYPE} IN (" + Array(mimeTypes.size) { "?" }.joinToString(", ") + ")"
            var selectionArgs = mimeTypes

            val selectedAlbums = currentAlbums.filter { it.isChecked }
            val albumNames = selectedAlbums.map { it.name }

            // When no album is checked, no bucket filter is added and media of the listed types
            // from every album match.
            if (albumNames.isNotEmpty()) {
                val values = albumNames.toTypedArray()
                val append = "${MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME} IN (" + Array(values.size) { "?" }.joinToString(", ") + ")"
                selection += " AND $append"
                // Album names are appended after the mime types so the arguments line up with the
                // placeholder order. For example, two types and album A give [t1, t2, A].
                selectionArgs += values
            }

            // Newest modification first.
            val sortOrder = "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"

            val newCursor = AppCore.getAppContext().contentResolver.query(uri, null, selection, selectionArgs, sortOrder)

            if (newCursor != null) {
                // If the job was cancelled, for example when viewModelScope ends, the fresh cursor
                // is closed instead of published.
                if (!isActive) {
                    newCursor.close()
                    return@withContext
                }

                // The new cursor is published before the old one is closed on the main thread, so
                // observers switch to it before the old cursor goes away.
                val oldCursor = cursor
                cursor = newCursor
                data = newCursor
                Handler(Looper.getMainLooper()).post { oldCursor?.close() }
            }
        }
    }

    override fun onCleared() {
        val context = AppCore.getAppContext()

        context.contentResolver.unregisterContentObserver(contentObserver)
        cursor?.close()
        cursor = null
    }

    /** Triggers loading if not already running */
    fun load() {
        val job = loadJob

        if (job?.isActive == true) {
            return
        }

        loadJob = viewModelScope.launch {
            // Load albums and photos sequentially
            loadAlbums()
            loadPhotos()
        }
    }

    /** Creates a gallery item from the current cursor row; null if the cursor is closed */
    fun createMedia(cursor: Cursor): DatedGalleryItem? {
        // Reads only the row the caller has positioned the cursor on.
        if (cursor.isClosed) return null

        val idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
        val dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)
        val orientationColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION)
        val mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
        val id = cursor.getLong(idColumn)
        // The content URI depends on the row's media type so the appended id resolves in the
        // matching collection.
        val volume = if (PermissionUtils.hasExternalStorageAccess()) "external" else "internal"
        val galleryUri = if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            MediaStore.Video.Media.getContentUri(volume)
        } else {
            MediaStore.Images.Media.getContentUri(volume)
        }
        val uri = ContentUris.withAppendedId(galleryUri, id)
        // DATE_MODIFIED is in seconds, so 5 becomes 5000 milliseconds.
        val date = cursor.getLong(dateColumn) * 1000

        return if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            GalleryVideo(id, uri, date)
        } else {
            // Any media type other than video becomes a photo that carries its orientation value.
            GalleryPhoto(id, uri, date, cursor.getInt(orientationColumn))
        }
    }
}
