/*
 * Keeps the selected template id in saved state so it survives process recreation. It starts at -1
 * when nothing is stored.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class TemplateViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val mutableTemplateIdLiveData = savedState.getLiveData("templateId", -1)
    private var selectedTemplateId = -1

    val templateIdLiveData: LiveData<Int>
        get() = mutableTemplateIdLiveData

    fun setTemplateId(t: Int) {
        selectedTemplateId = t
        // Setting the LiveData value also writes it into the SavedStateHandle, and it must happen
        // on the main thread.
        mutableTemplateIdLiveData.value = selectedTemplateId
    }
}
