/*
 * Creates a MaskSettingsViewModel bound to a SavedStateHandle that the framework builds from the
 * owner's saved state, seeded with defaultArgs.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class MaskSettingsViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle,
    ): T {
        // key and modelClass are ignored, so this factory must only be used to request
        // MaskSettingsViewModel.
        @Suppress("UNCHECKED_CAST")
        return MaskSettingsViewModel(handle) as T
    }
}
