/*
 * Keeps the editing state of the PiP effect screen in savedState so it survives process
 * recreation. Most fields come as a trio: a private MutableLiveData held in savedState, a public
 * LiveData for observers, and a plain property that reads and writes through
 * MutableLiveDataDelegate. Some values, such as the pack, blur, photo index and cookies, are
 * stored in savedState with no LiveData at all. The selected effectId is looked up in FrameIdTable
 * or PipEffectStore, depending on isModeFrames, to find its pack. The pack manager then checks
 * whether that pack is available in the store.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate

import app.effects.FrameIdTable
import app.effects.PipEffectStore

class PipEffectsViewModel(savedState: SavedStateHandle) : ViewModel() {
    var showAddonsOnStart: Boolean by SerializableValueDelegate(savedState, { false }, null)

    /**
     * This is the only LiveData here that is not held in savedState, so after process recreation
     * the state starts again at IDLE.
     */
    private val mutableStateLiveData = MutableLiveData(PipEffectsViewModelState.IDLE)
    val stateChanges: LiveData<PipEffectsViewModelState> = mutableStateLiveData
    var state: PipEffectsViewModelState by MutableLiveDataDelegate(mutableStateLiveData, true)

    /**
     * -1 means no effect is selected. hasEffectId and both lookups in currentPackId depend on this
     * sentinel.
     */
    private val _effectIdLiveData: MutableLiveData<Int> by SavedStateLiveDataDelegate(savedState, -1, null)
    val effectIdChanges: LiveData<Int> = _effectIdLiveData
    var effectId: Int by MutableLiveDataDelegate(_effectIdLiveData, false)

    private val _imageFlipHLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(savedState, false, null)
    val imageFlipHChanges: LiveData<Boolean> = _imageFlipHLiveData
    var imageFlipH: Boolean by MutableLiveDataDelegate(_imageFlipHLiveData, true)

    private val _imageFlipVLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(savedState, false, null)
    val imageFlipVChanges: LiveData<Boolean> = _imageFlipVLiveData
    var imageFlipV: Boolean by MutableLiveDataDelegate(_imageFlipVLiveData, true)

    /**
     * Starts at -1, the same sentinel form as effectId.
     */
    private val _backgroundTextureIdLiveData: MutableLiveData<Int> by SavedStateLiveDataDelegate(savedState, -1, null)
    val backgroundTextureIdChanges: LiveData<Int> = _backgroundTextureIdLiveData
    var backgroundTextureId: Int by MutableLiveDataDelegate(_backgroundTextureIdLiveData, true)

    private val _backgroundTextureFlipHLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(
        savedState, false, null
    )
    val backgroundTextureFlipHChanges: LiveData<Boolean> = _backgroundTextureFlipHLiveData
    var backgroundTextureFlipH: Boolean by MutableLiveDataDelegate(_backgroundTextureFlipHLiveData, true)

    private val _backgroundTextureFlipVLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(
        savedState, false, null
    )
    val backgroundTextureFlipVChanges: LiveData<Boolean> = _backgroundTextureFlipVLiveData
    var backgroundTextureFlipV: Boolean by MutableLiveDataDelegate(_backgroundTextureFlipVLiveData, true)

    private val _isMainAreaActiveLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(
        savedState, false, null
    )
    val mainAreaActiveChanges: LiveData<Boolean> = _isMainAreaActiveLiveData
    var isMainAreaActive: Boolean by MutableLiveDataDelegate(_isMainAreaActiveLiveData, true)

    private val _isFrontImageMoveAllowedLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(
        savedState, false, null
    )
    val frontImageMoveAllowedChanges: LiveData<Boolean> = _isFrontImageMoveAllowedLiveData
    var isFrontImageMoveAllowed: Boolean by MutableLiveDataDelegate(_isFrontImageMoveAllowedLiveData, false)

    private val _isZoomModeLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(savedState, false, null)
    val zoomModeChanges: LiveData<Boolean> = _isZoomModeLiveData
    var isZoomMode: Boolean by MutableLiveDataDelegate(_isZoomModeLiveData, false)

    /**
     * Chooses which table currentPackId searches. Unlike the neighbouring flags, it has no public
     * LiveData for observers.
     */
    private val _isModeFramesLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(savedState, false, null)
    var isModeFrames: Boolean by MutableLiveDataDelegate(_isModeFramesLiveData, true)

    var lastOpenedPack: Int by SerializableValueDelegate(savedState, { -1 }, null)

    var blurProgress: Int by SerializableValueDelegate(savedState, { 0 }, null)

    var replacePhotoIndex: Int by SerializableValueDelegate(savedState, { 0 }, null)

    /**
     * This is a plain field outside savedState. It reads false again whenever the ViewModel is
     * created anew, even when the other saved values are restored.
     */
    var isInitialized = false

    var cookies: PIPEffectCookies? by SerializableSavedStateDelegate<PIPEffectCookies>(savedState, null, null)

    val isAdjustFrontImageSizeModeLiveData: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(
        savedState, false, null
    )
    var isAdjustFrontImageSizeMode: Boolean by MutableLiveDataDelegate(isAdjustFrontImageSizeModeLiveData, true)

    /**
     * Declared Boolean? so null can be written through onlySquareFormat, although it starts at
     * false.
     */
    val onlySquareFormatLiveData: MutableLiveData<Boolean?> by SavedStateLiveDataDelegate<Boolean?>(
        savedState, false, null
    )
    var onlySquareFormat: Boolean? by MutableLiveDataDelegate(onlySquareFormatLiveData, true)

    /**
     * Example: with the default effectId of -1 this is false, and it becomes true once any other
     * id is assigned.
     */
    val hasEffectId: Boolean
        get() = effectId != -1

    // Pack of the selected frame in frames mode, otherwise of the selected PiP effect; 0 if none is found
    val currentPackId: Int
        get() = if (isModeFrames) {
            // If effectId is -1 or not in the table, getItem yields null and the result falls back
            // to 0, the value treated as no pack.
            FrameIdTable.getInstance().getItem(effectId)?.packId ?: 0
        } else {
            PipEffectStore.instance.getItem(effectId)?.packId ?: 0
        }

    val isCurrentPackAvailable: Boolean
        get() {
            val packId = currentPackId
            // Example: a packId of 0 short-circuits the check, so the pack manager is never asked
            // and the result is false. Any non-zero id is passed to isPackAvailableInStore.
            return packId != 0 && AppCore.getPackManager<PackItem<Any>, Any>().isPackAvailableInStore(packId)
        }
}
