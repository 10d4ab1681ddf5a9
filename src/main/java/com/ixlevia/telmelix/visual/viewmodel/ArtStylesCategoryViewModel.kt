/*
 * Loads one art collage category for display. The pack id comes from the saved-state arguments
 * built by createArgs, and the lookup starts as soon as the view model is created. Each result
 * from the repository flow replaces the Loading value that observers of state see first.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.data.repository.ArtCollageRepository
import com.ixlevia.telmelix.utils.config.ArtCollageCategory
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import kotlinx.coroutines.launch
import app.result.Result2

class ArtStylesCategoryViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val repository = ArtCollageRepository

    /**
     * Creation throws if the arguments lack this key, so the screen must be opened with a Bundle
     * from createArgs.
     */
    private val packId: Int = savedState.get<Int>(ARG_CATEGORY_PACK_ID)!!

    @Suppress("unused")
    private val styleId: Int = savedState.get<Int>(ARG_STYLE_ID)!!

    val state: LiveData<Result2<ArtCollageCategory>> = MutableLiveData(Result2.Loading)

    var data: Result2<ArtCollageCategory> by MutableLiveDataDelegate(state, true)

    init {
        viewModelScope.launch {
            // The flow is collected for the whole view-model lifetime, so every later emission
            // overwrites data. A failure is wrapped in Result2.Failure rather than thrown.
            repository.findArtCollagePackage(packId).collect { result ->
                result.fold(
                    onSuccess = { data = Result2.Success(it) },
                    onFailure = { data = Result2.Failure(it) }
                )
            }
        }
    }

    companion object {

        private const val ARG_CATEGORY_PACK_ID = "ARG_CATEGORY_PACK_ID"
        private const val ARG_STYLE_ID = "ARG_STYLE_ID"

        fun createArgs(packId: Int, styleId: Int): Bundle {
            return Bundle().apply {
                putInt(ARG_CATEGORY_PACK_ID, packId)
                putInt(ARG_STYLE_ID, styleId)
            }
        }
    }
}
