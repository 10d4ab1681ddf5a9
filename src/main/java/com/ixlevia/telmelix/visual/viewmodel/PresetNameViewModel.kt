/*
 * Passes a preset name to observers as a one-shot LiveDataEvent. submitPresetName wraps the string
 * and assigns it through MutableLiveDataDelegate, which is bound to presetNameStateSource, the
 * same source getPresetNameLiveData hands out read-only.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate

class PresetNameViewModel : ViewModel() {
    private var presetNameStateSource = MutableLiveData<LiveDataEvent<String>>()
    private val presetNameLiveData: LiveData<LiveDataEvent<String>> = presetNameStateSource

    private var presetName: LiveDataEvent<String> by MutableLiveDataDelegate(presetNameStateSource, true)

    private fun postPresetName(value: LiveDataEvent<String>) {
        presetName = value
    }

    fun getPresetNameLiveData(): LiveData<LiveDataEvent<String>> = presetNameLiveData

    fun submitPresetName(presetName: String) {
        postPresetName(LiveDataEvent(presetName))
    }
}
