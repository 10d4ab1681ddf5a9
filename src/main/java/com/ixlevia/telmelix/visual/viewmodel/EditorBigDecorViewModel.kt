/*
 * Renders a chosen large SVG decoration onto the photo and records the result as an editor
 * operation. Selection, flip flags, background move mode and save progress live in LiveData
 * streams backed by SavedStateHandle. loadOperation restores a saved decoration and its position,
 * and applyBigDecor sets the working cookie and resets the flags. save renders off the main
 * thread, then adds a new operation or replaces the loaded one, while updatePackId fills the
 * decoration list once the pack manager has initialized.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.algorithm.SvgRenderAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.BigDecor
import com.ixlevia.telmelix.data.BigDecorCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import clipart.ClipartRepository

class EditorBigDecorViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()

    /**
     * Defaults to -1, which means no existing operation was loaded; save then adds a new operation
     * instead of replacing the one at this index.
     */
    var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)

    private val lazyPhotoSource = lazyUnsynchronized { photoRepository.getEditableImage() }
    /**
     * Fetched from the repository on first access only, then kept for the life of the view model.
     */
    val photoBitmap: Bitmap by lazyUnsynchronized { photoRepository.getBitmap() }

    private val bigDecorListStream = MutableLiveData<List<BigDecor>>(ArrayList())
    var bigDecorList by MutableLiveDataDelegate(bigDecorListStream, true)
    val bigDecorListLive: LiveData<List<BigDecor>>
        get() = bigDecorListStream

    private val _selectedBigDecorStream: MutableLiveData<Int> = savedState.getLiveData("_selectedBigDecorStream")
    var selectedBigDecor: Int by MutableLiveDataDelegate(_selectedBigDecorStream, true)
    val selectedBigDecorLive: LiveData<Int>
        get() = _selectedBigDecorStream

    private val _isFlipVerticalStream: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(savedState, false, null)
    var isFlipVertical by MutableLiveDataDelegate(_isFlipVerticalStream, true)
    val flipVerticalLive: LiveData<Boolean>
        get() = _isFlipVerticalStream

    private val _isFlipHorizontalStream: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(savedState, false, null)
    var isFlipHorizontal by MutableLiveDataDelegate(_isFlipHorizontalStream, true)
    val flipHorizontalLive: LiveData<Boolean>
        get() = _isFlipHorizontalStream

    /**
     * Unlike the flip flags, move mode starts on; applyBigDecor switches it off whenever a
     * decoration is applied.
     */
    private val _isBackgroundMoveModeStream: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(savedState, true, null)
    var isBackgroundMoveMode by MutableLiveDataDelegate(_isBackgroundMoveModeStream, true)
    val backgroundMoveModeLive: LiveData<Boolean>
        get() = _isBackgroundMoveModeStream

    private val _saveStateStream: MutableLiveData<EditorBigDecorSaveState> by SavedStateLiveDataDelegate(savedState, EditorBigDecorSaveState.IDLE, null)
    var saveState: EditorBigDecorSaveState by MutableLiveDataDelegate(_saveStateStream, true)
    val saveStateLive: LiveData<EditorBigDecorSaveState>
        get() = _saveStateStream

    var initialCookie: BigDecorCookie? by SerializableSavedStateDelegate(savedState, null, null)
    var cookie: BigDecorCookie? by SerializableSavedStateDelegate(savedState, null, null)

    /**
     * A null initialCookie, when nothing was loaded, makes any non-null argument count as changed,
     * so save never skips a new decoration.
     */
    fun isCookieChanged(svgCookie: SvgCookies?): Boolean = initialCookie?.decorCookie != svgCookie

    fun save(svgCookies: SvgCookies, bitmap: Bitmap, offset: Float) {
        if (!isCookieChanged(svgCookies)) {
            saveState = EditorBigDecorSaveState.FINISH_NOTHING_TO_SAVE
            return
        }
        saveState = EditorBigDecorSaveState.WORKING
        viewModelScope.launch(Dispatchers.Default) {
            var targetBitmap = bitmap
            // Immutable input is replaced by a mutable ARGB_8888 copy before drawing; a mutable
            // input bitmap is drawn on in place.
            if (!targetBitmap.isMutable) {
                targetBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true)
            }
            SvgRenderAlgorithm.drawSvgWithPack(
                targetBitmap, svgCookies,
                ClipartRepository.getPack(svgCookies.id)
            )
            // The offset is stored with the SVG settings so loadOperation can later restore both.
            val cookie = BigDecorCookie(svgCookies, offset)
            // For example, position -1 appends a new operation, while position 3 set by
            // loadOperation replaces the operation at index 3 with type 24.
            if (operationPosition == -1) {
                operationRepository.addOperation(24, cookie, targetBitmap)
            } else {
                operationRepository.replaceOperation(operationPosition, 24, cookie, targetBitmap)
            }
            // The rendered bitmap goes to the shared photo holder session before the state reports
            // success.
            PhotoHolderManager.getInstance().session2.setBitmap2(targetBitmap, null)
            saveState = EditorBigDecorSaveState.FINISH_CHANGE_SAVED
        }
    }

    fun toggleBackgroundMoveMode() {
        isBackgroundMoveMode = !isBackgroundMoveMode
    }

    fun toggleFlipHorizontal() {
        isFlipHorizontal = !isFlipHorizontal
    }

    fun toggleFlipVertical() {
        isFlipVertical = !isFlipVertical
    }

    /**
     * Without a saved cookie, a fresh one is built for the id with isImage and isDecor set and
     * offset 0, and both flips fall back to false. Move mode is turned off in every case, and
     * selectedBigDecor is assigned only after the cookie and flags.
     */
    fun applyBigDecor(id: Int, savedCookie: BigDecorCookie? = null) {
        cookie = savedCookie
        if (savedCookie == null) {
            val svgCookie = SvgCookies(id)
            svgCookie.isImage = true
            svgCookie.isDecor = true
            cookie = BigDecorCookie(svgCookie, 0f)
        }
        isBackgroundMoveMode = false
        isFlipHorizontal = savedCookie?.decorCookie?.isFlipHorizontal ?: false
        isFlipVertical = savedCookie?.decorCookie?.isFlipVertical ?: false
        selectedBigDecor = id
    }

    fun updatePackId(packId: Int) {
        viewModelScope.launch {
            // Wait until the package store is ready before reading the big decors
            val packageStore = AppCore.getPackManager<PackItem<*>, Any>()
            packageStore.awaitInitialization()
            bigDecorList = ClipartRepository.getInstance().getBigDecors()
        }
    }

    fun loadOperation(operationPosition: Int) {
        this.operationPosition = operationPosition
        // When no operation exists at the position or its type is not 24, only the stored position
        // changes.
        operationRepository.getOperation(this.operationPosition)?.let { operation ->
            if (operation.type() == 24) {
                cookie = (operation.cookie() as BigDecorCookie).cloneObject()
                // initialCookie comes from the working cookie through cloneObject and is the
                // baseline that isCookieChanged compares against.
                initialCookie = cookie?.cloneObject()
                // applyBigDecor receives this same cookie object, so it keeps it and restores the
                // flip flags from it.
                cookie?.let { applyBigDecor(it.decorCookie.id, cookie) }
            }
        }
    }
}
