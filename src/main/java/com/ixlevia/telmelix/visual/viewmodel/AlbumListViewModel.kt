/*
 * Holds the album list and a loading flag as LiveData for the UI to observe, with setters that
 * replace each value and so must run on the main thread.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.project.Album

class AlbumListViewModel : ViewModel() {

    private val mutableAlbums = MutableLiveData<List<Album>>()
    val albums: LiveData<List<Album>> = mutableAlbums

    private val mutableLoading = MutableLiveData(false)
    val loading: LiveData<Boolean> = mutableLoading

    fun setLoading(loading: Boolean) {
        mutableLoading.value = loading
    }

    fun setAlbums(albums: List<Album>) {
        mutableAlbums.value = albums
    }

    /**
     * Does nothing until albums have been set. It changes the checked state of every cached album
     * in place, then publishes a new list so observers are notified.
     */
    fun setAllSelected(selected: Boolean) {
        val cachedAlbums = mutableAlbums.value ?: return
        val collection = ArrayList<Album>(cachedAlbums.size)
        for (album in cachedAlbums) {
            album.setChecked(selected)
            collection.add(album)
        }
        mutableAlbums.value = collection
        mutableLoading.value = selected
    }

}
