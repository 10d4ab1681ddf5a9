/*
 * Builds GalleryMediaViewModel through the activity's default factory and then wires in the
 * activity-scoped AlbumListViewModel before loading starts.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GalleryMediaViewModelFactory(private val activity: ComponentActivity): ViewModelProvider.Factory {

    private val albumsViewModel by activity.viewModels<AlbumListViewModel>()

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast means this factory only serves GalleryMediaViewModel. The albums view model is
        // set before load() because loadAlbums reads that lateinit property.
        return activity.defaultViewModelProviderFactory.create(modelClass).apply {
            (this as GalleryMediaViewModel).let {
                it.albumsViewModel = albumsViewModel
                it.load()
            }
        }
    }
}
