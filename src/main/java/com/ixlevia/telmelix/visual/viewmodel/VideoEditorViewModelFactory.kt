/*
 * Lets the framework build VideoEditorViewModel with a SavedStateHandle tied to the owner and
 * defaultArgs.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class VideoEditorViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Ignores key and modelClass; the cast is unchecked, so request only VideoEditorViewModel
        // here.
        return VideoEditorViewModel(handle) as T
    }
}
