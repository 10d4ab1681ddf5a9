/*
 * ViewModel for a video-effect editor screen over the current photo. It opens a pack either fresh
 * through loadVideoEffect or from an existing type-39 operation through loadOperation, and exposes
 * the pack's flags and clip Uri to the screen. It tracks three cookies: the working cookie the UI
 * edits, a snapshot of the loaded operation's cookie, and a default baseline made on the first
 * transform. hasChanges compares these. save builds an Operation from the working cookie on a
 * background dispatcher, adds or replaces it in the operations manager, and posts Finish.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.algorithm.EffectAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookie.VideoEffectSegmentationCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.videoeffects.data.VideoEffectPackage
import com.ixlevia.videoeffects.data.VideoEffectPackageDescriptor
import com.ixlevia.videoeffects.data.cookie.VideoEffectCookie
import com.ixlevia.videoeffects.utils.VideoEffectRenderer
import com.ixlevia.videoeffects.utils.FavoriteVideoEffects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditorVideoEffectViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * One-shot commands for the screen; postAction wraps each one in a new LiveDataEvent on
     * eventsData.
     */
    sealed class EditorVideoEffectAction {
        data object ResetToDefaults : EditorVideoEffectAction()
        data class Finish(val withSave: Boolean) : EditorVideoEffectAction()
        data class FavoriteStateChanged(val isFavorite: Boolean) : EditorVideoEffectAction()
    }

    /**
     * save sets PROGRESS before its background work and IDLE after the operation is stored.
     */
    enum class EditorVideoEffectState {
        IDLE,
        PROGRESS
    }

    /**
     * Set by loadPackData and used for favorites and for the clip duration in save.
     */
    var packId by SerializableValueDelegate(savedStateHandle, { 0 }, null)

    var isVideoEffectScreenMode by SerializableValueDelegate(savedStateHandle, { false }, null)

    var isVideoEffectBgMode by SerializableValueDelegate(savedStateHandle, { false }, null)

    var hasAudio by SerializableValueDelegate(savedStateHandle, { false }, null)

    /**
     * Emits one bitmap, produced from the session's main bitmap, when the LiveData first becomes
     * active.
     */
    val photoStream: LiveData<Bitmap> = liveData {
        val bitmap = BitmapUtils2.cloneMainImage(PhotoHolderManager.getInstance().session2.bitmap)
        emit(bitmap)
    }

    val videoUriStream by SavedStateLiveDataDelegate<Uri?>(savedStateHandle, null, null)
    /**
     * Writes through to videoUriStream; loadPackData sets it from the pack path.
     */
    private var videoUri by MutableLiveDataDelegate(videoUriStream, true)


    val editorStateData: LiveData<EditorVideoEffectState> = MutableLiveData<EditorVideoEffectState>()
    private var editorState by MutableLiveDataDelegate(editorStateData, true)

    val eventsData: LiveData<LiveDataEvent<EditorVideoEffectAction>> = MutableLiveData<LiveDataEvent<EditorVideoEffectAction>>()
    private var events by MutableLiveDataDelegate(eventsData, true)

    /**
     * -1 means the effect is new and not yet an operation. save uses it to choose between
     * addOperation and replaceOperation.
     */
    private var operationPosition by SerializableValueDelegate(savedStateHandle, { -1 }, null)

    /**
     * Working cookie edited by the UI. operationCookie is the state at load, and defaultCookie is
     * the baseline from the first updateTransform.
     */
    var cookie by SerializableSavedStateDelegate<VideoEffectSegmentationCookie>(savedStateHandle, null, null)
    private var operationCookie by SerializableSavedStateDelegate<VideoEffectSegmentationCookie>(savedStateHandle, null, null)
    private var defaultCookie by SerializableSavedStateDelegate<VideoEffectSegmentationCookie>(savedStateHandle, null, null)

    val isVideoEffectLoadedData: LiveData<Boolean> = MutableLiveData(false)
    var isVideoEffectLoaded by MutableLiveDataDelegate(isVideoEffectLoadedData, true)

    val isAudioEnabledStream by SavedStateLiveDataDelegate(savedStateHandle, true, null)
    private var isAudioEnabled by MutableLiveDataDelegate(isAudioEnabledStream, true)

    /**
     * Stored under "DIMMING" with an initial 0f, so currentDimming's non-null assertion holds
     * unless null is written.
     */
    val dimming: LiveData<Float> = savedStateHandle.getLiveData("DIMMING", 0f)

    val currentDimming: Float
        get() = dimming.value!!

    fun loadOperation(position: Int) {
        // -1 means there is no operation to edit, so the screen stays in new-effect mode.
        if (position == -1) return

        val operation = AppCore.getOperationsManager().getOperation(position)
        // Throws IllegalArgumentException when the position has no operation or the operation is
        // of another type.
        require(operation != null && operation.type() == 39) { "Wrong operation type" }
        operationPosition = position

        val cookie = operation.cookie() as VideoEffectSegmentationCookie
        // Edits go to a copy, and a second copy in operationCookie is the comparison point for
        // hasChanges.
        this@EditorVideoEffectViewModel.cookie = cookie.copy()
        this@EditorVideoEffectViewModel.cookie?.let {
            operationCookie = it.copy()

            updateDimming(it.videoEffectCookie.dimming)
            isAudioEnabled = it.videoEffectCookie.audioEnabled

            loadPackData(it.videoEffectCookie.videoId)
        }

    }

    fun loadVideoEffect(packId: Int) {
        loadPackData(packId)
    }

    /**
     * True when the working cookie differs from the default baseline or from the loaded snapshot,
     * going by the cookie's equals. Example: an operation is loaded and dimming changes from 0 to
     * 0.3, so operationCookie != cookie gives true.
     */
    fun hasChanges(): Boolean {
        return (defaultCookie != null && cookie != defaultCookie)
                || (operationCookie != null && operationCookie != cookie)
    }

    fun isFavorite(): Boolean = FavoriteVideoEffects.isFavorite(packId)

    /**
     * Each branch also posts FavoriteStateChanged carrying the new state.
     */
    fun toggleFavorite() {
        if (isFavorite()) {
            removeFromFavorites()
        } else {
            addToFavorites()
        }
    }

    fun resetToDefaults() {
        postAction(EditorVideoEffectAction.ResetToDefaults)
    }

    /**
     * When no cookie exists yet, only the LiveData flips.
     */
    fun toggleAudioEnabled() {
        isAudioEnabled = !isAudioEnabled
        cookie?.videoEffectCookie?.audioEnabled = isAudioEnabled
    }


    /**
     * The first call creates both the working and the default cookie from the same arguments, with
     * 0f as the second value. Later calls update only the working cookie, so defaultCookie keeps
     * the first transform.
     */
    fun updateTransform(scale: Float, offsetX: Float, offsetY: Float) {
        if (cookie == null) {
            val videoEffectCookie = VideoEffectCookie(packId, 0f, scale, offsetX, offsetY)
            cookie = VideoEffectSegmentationCookie(videoEffectCookie, null)
        }
        if (defaultCookie == null) {
            val videoEffectCookie = VideoEffectCookie(packId, 0f, scale, offsetX, offsetY)
            defaultCookie = VideoEffectSegmentationCookie(videoEffectCookie, null)
        }

        cookie?.videoEffectCookie?.apply {
            this.scale = scale
            this.offsetX = offsetX
            this.offsetY = offsetY
        }
    }


    fun save(bitmap: Bitmap?, segmentationCookies: SolteRiaCookies?) {
        // An unchanged existing operation closes without saving. A new effect is always saved.
        if (!hasChanges() && operationPosition != -1) {
            postAction(EditorVideoEffectAction.Finish(false))
            return
        }

        editorState = EditorVideoEffectState.PROGRESS
        viewModelScope.launch(Dispatchers.Default) {
            // Throws if neither loadOperation nor updateTransform has created a cookie.
            val cookie = cookie!!
            cookie.segmentationCookie = segmentationCookies
            cookie.videoEffectCookie.duration = VideoEffectRenderer.clipDuration(packId)

            val operation = Operation(39, cookie)

            val session = PhotoHolderManager.getInstance().session2
            // Without a caller bitmap, a mutable ARGB_8888 copy of the session bitmap is used so
            // that dimming can write into it.
            val result = bitmap ?: session.bitmap.copy(Bitmap.Config.ARGB_8888, true)
            // The session bitmap is replaced only when dimming was applied or the caller supplied
            // a bitmap.
            if (cookie.videoEffectCookie.dimming > 0f) {
                applyDimmingEffect(result, cookie.videoEffectCookie.dimming)
                session.setBitmap2(result, null)
            } else if (bitmap != null) {
                session.setBitmap2(result, null)
            }

            if (operationPosition == -1) {
                // Set before addOperation. The Operation holds this same cookie object, so the
                // flag is stored with it, and it is true only when no earlier operation has an
                // animation.
                cookie.videoEffectCookie.showBeforeAnimation = AppCore.getOperationsManager().getOperations().none { it.hasAnimation() }
                AppCore.getOperationsManager().addOperation(operation, result, isVideoEffectBgMode)
            } else {
                AppCore.getOperationsManager().replaceOperation(operationPosition, operation, result, isVideoEffectBgMode)
            }

            editorState = EditorVideoEffectState.IDLE
            postAction(EditorVideoEffectAction.Finish(true))
        }
    }

    /**
     * The LiveData is written only when the value differs, which avoids repeat notifications when
     * loadOperation or the UI sends the same value.
     */
    fun updateDimming(value: Float) {
        cookie?.videoEffectCookie?.dimming = value
        if (dimming.value!! != value) {
            (dimming as MutableLiveData<Float>).value = value
        }
    }

    fun updateSegmentationCookie(cookies: SolteRiaCookies?) {
        cookie?.segmentationCookie = cookies
    }

    fun isCookieChanged(): Boolean = defaultCookie != null && cookie != defaultCookie
    
    private fun loadPackData(packId: Int) {
        this.packId = packId

        // The cast throws if the pack is not a VideoEffectPackage, and each descriptor!! throws if
        // the pack has no descriptor.
        val pack = AppCore.getPackManager<PackItem<Any>, Any>().getPack(packId) as VideoEffectPackage
        // Screen mode holds when the descriptor type maps to SCREEN blending. Background mode
        // holds for type "segment" and is passed on when the operation is stored.
        isVideoEffectScreenMode = VideoEffectPackageDescriptor.toPorterDuffMode(pack.descriptor!!.type
        ) == PorterDuff.Mode.SCREEN
        isVideoEffectBgMode = pack.descriptor!!.type == "segment"
        hasAudio = pack.descriptor!!.hasAudio()

        videoUri = Uri.parse(pack.path)
    }

    private fun applyDimmingEffect(bitmap: Bitmap, value: Float) {
        // Runs EffectAlgorithm over the session's pixel array with the dimming value as its only
        // parameter, then writes those pixels into bitmap. The width and height come from bitmap,
        // so the session pixels are taken to have the same size.
        val pixels = PhotoHolderManager.getInstance().session2.pixelsArray
        EffectAlgorithm(pixels, null, bitmap.width, bitmap.height, -888, floatArrayOf(value)).run()

        BitmapUtils.setBitmapPixels(pixels, bitmap)
    }

    /**
     * A new LiveDataEvent each time lets observers tell a repeated action apart from one already
     * handled.
     */
    private fun postAction(action: EditorVideoEffectAction) {
        events = LiveDataEvent(action)
    }

    private fun addToFavorites() {
        FavoriteVideoEffects.addFavorite(packId)
        postAction(EditorVideoEffectAction.FavoriteStateChanged(true))
    }

    private fun removeFromFavorites() {
        FavoriteVideoEffects.removeFavorite(packId)
        postAction(EditorVideoEffectAction.FavoriteStateChanged(false))
    }


}
