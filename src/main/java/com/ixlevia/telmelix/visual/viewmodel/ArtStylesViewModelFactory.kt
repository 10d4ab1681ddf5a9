/*
 * Builds an ArtStylesViewModel over the content source the grid chose (text art or collage art).
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ArtStylesViewModelFactory(private val source: ArtStylesViewModel.Source) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ArtStylesViewModel(source) as T
}
