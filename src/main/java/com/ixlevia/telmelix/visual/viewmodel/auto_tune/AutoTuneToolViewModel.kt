/*
 * Runs an auto-tune photo editing tool. On open it either asks AutoTune for suggested lighting and
 * brightness/contrast values for the source bitmap, or restores the adjustments and mask state
 * stored in an existing operation's cookie. UI code changes adjustments and editor mode through
 * the public methods, and those changes reach observers through LiveData streams, most of them
 * backed by the SavedStateHandle. Saving first checks for changes, then runs the masked auto-tune
 * algorithm on a background dispatcher. Its listener writes the pixels into the editable image and
 * adds or replaces an operation in the repository. maskSettingsViewModel must be assigned before
 * setupForPosition, hasChanges, resetAdjustments or save are used.
 */
package com.ixlevia.telmelix.visual.viewmodel.auto_tune

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.ai.auto_tune.AutoTune
import com.ixlevia.telmelix.algorithm.AutoTuneAlgorithm
import com.ixlevia.telmelix.algorithm.MaskedImageAlgorithm
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.posters.utils.ColorUtils
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ViewModel for AutoTune Tool.
 */
class AutoTuneToolViewModel(savedState: SavedStateHandle) : ViewModel() {
    /**
     * Accessing this before it is assigned throws UninitializedPropertyAccessException, so the
     * host must set it before calling setupForPosition.
     */
    lateinit var maskSettingsViewModel: MaskSettingsViewModel

    // -1 means a new operation is being added
    var operationPosition: Int by SerializableValueDelegate<Int>(savedState, { -1 }, null)
    /**
     * Set only when opening an existing operation and stays null for a new one, which makes any
     * non-empty undo history count as a change in hasChanges.
     */
    var lastMaskCookie: MaskAlgorithmCookie? = null
        private set

    private val photoRepository: PhotoRepository = PhotoRepository()
    private val operationRepository: OperationRepository = OperationRepository()

    /**
     * Fetched on first use, which is either loadInitialSettings or save, not at construction.
     */
    private val sourceBitmap by lazyUnsynchronized { photoRepository.getBitmap() }

    private val _editorModeStream: MutableLiveData<AutoTuneEditorMode> by SavedStateLiveDataDelegate(savedState, AutoTuneEditorMode.DEFAULT, null)
    private var editorMode: AutoTuneEditorMode by MutableLiveDataDelegate(_editorModeStream, true)
    /**
     * Exposed as MutableLiveData, so observers can write the mode directly as well as through the
     * switch methods.
     */
    val editorModeStream: MutableLiveData<AutoTuneEditorMode>
        get() = _editorModeStream

    private val _editorStateStream: MutableLiveData<AutoTuneEditorState> by SavedStateLiveDataDelegate<AutoTuneEditorState>(savedState, AutoTuneEditorState.Idle, null)
    private var editorState: AutoTuneEditorState by MutableLiveDataDelegate(_editorStateStream, true)
    val editorStateStream: LiveData<AutoTuneEditorState>
        get() = _editorStateStream

    /**
     * Baseline that hasChanges compares against. It is filled from the AutoTune result for a new
     * tool, or from the stored cookie for an existing operation.
     */
    private var initialAutoTuneCookies: AutoTuneCookies by SerializableValueDelegate<AutoTuneCookies>(savedState, { AutoTuneCookies() }, null)
    private val _autoTuneCookiesStream: MutableLiveData<AutoTuneCookies> by SavedStateLiveDataDelegate(savedState, AutoTuneCookies(), null)
    /**
     * Current adjustments. Every update assigns a new copied object, so the stream emits on each
     * change and the baseline stays untouched.
     */
    private var autoTuneCookies: AutoTuneCookies by MutableLiveDataDelegate(_autoTuneCookiesStream, true)

    val autoTuneCookiesStream: LiveData<AutoTuneCookies>
        get() = _autoTuneCookiesStream

    /**
     * Unlike the editor streams, progress is not kept in saved state and starts again at IDLE.
     */
    private val _progressStateStream = MutableLiveData(ProgressState.IDLE)
    var progressState: ProgressState by MutableLiveDataDelegate(_progressStateStream, true)
    val progressStateStream: LiveData<ProgressState>
        get() = _progressStateStream

    // Editor initialization
    fun setupForPosition(position: Int) {
        operationPosition = position

        if (operationPosition == -1) {
            // Open New Tool
            maskSettingsViewModel.setOpacity(50f)
            // Runs asynchronously. Until it finishes, the adjustments keep their default
            // AutoTuneCookies values.
            loadInitialSettings()
        } else {
            // Open From Operation
            val operation = operationRepository.getOperation(operationPosition)
            // A missing operation or a cookie of another type gives null here. The adjustments
            // then stay at their defaults and lastMaskCookie stays null.
            val cookie = operation?.cookie() as? MaskAlgorithmCookie?

            lastMaskCookie = cookie
            if (cookie != null) {
                // A mask id of -1 skips restoring the mask state and its opacity. The adjustments
                // below are still loaded.
                if (cookie.getMaskId() != -1) {
                    maskSettingsViewModel.setMaskState(
                        cookie.getMaskId(),
                        cookie.isFlipH(),
                        cookie.isFlipV(),
                        cookie.isMaskInverted(),
                        cookie.getUndoHistory(),
                    )
                    // The stored alpha is converted to a progress value and then shifted down by
                    // 50 before being applied.
                    maskSettingsViewModel.setOpacity(ColorUtils.alphaToProgressFloat(cookie.getMaskOpacity()) - 50)
                }
                // Throws ClassCastException if the cookie's attributes are not AutoTuneCookies.
                val cookies = cookie.getAttrs() as AutoTuneCookies
                initialAutoTuneCookies = cookies
                autoTuneCookies = initialAutoTuneCookies.copy()
            }
        }
    }

    // Whether there are unsaved changes to the mask or the adjustments
    fun hasChanges(undoHistory: Vector<ColorSplashPath>): Boolean {
        // The checks run in order: mask settings first, then brush history, then adjustments. The
        // first one that finds a difference decides the result.
        if (maskSettingsViewModel.hasChanges()) {
            return true
        }
        // An empty history never counts as a change here. A non-empty one counts unless it equals
        // the history that was loaded.
        if (undoHistory.isNotEmpty() && undoHistory != lastMaskCookie?.getUndoHistory()) {
            return true
        }
        if (operationPosition == -1) {
            // For a new tool, freshly suggested values already count as a change as long as they
            // are not reported empty or disabled.
            return !autoTuneCookies.isEmptyOrDisabled()
        }
        // For an existing operation, a change counts when the adjustments differ from the
        // loaded baseline, including when everything is turned off.
        return (autoTuneCookies != initialAutoTuneCookies)
    }

    // Editor mode transitions
    fun switchToEdit() {
        editorMode = AutoTuneEditorMode.EDIT
    }

    fun switchToMask() {
        editorMode = AutoTuneEditorMode.MASK
    }

    fun switchToTextMask() {
        editorMode = AutoTuneEditorMode.TEXT_MASK
    }

    fun switchToDefault() {
        editorMode = AutoTuneEditorMode.DEFAULT
    }

    // Update Adjustment Enabled states
    fun updateLightningEnabled(isEnabled: Boolean) {
        // Only the apply flag changes, so the tuned values are kept and come back when the
        // adjustment is re-enabled.
        autoTuneCookies = autoTuneCookies.copy(lightning = autoTuneCookies.lightning.copy(apply = isEnabled))
    }

    fun updateBrightnessContrastEnabled(isEnabled: Boolean) {
        autoTuneCookies = autoTuneCookies.copy(
            brightnessContrast = autoTuneCookies.brightnessContrast.copy(apply = isEnabled))
    }

    // Disable all adjustments and reset the mask mode
    fun resetAdjustments() {
        autoTuneCookies = autoTuneCookies.copy(
            lightning = autoTuneCookies.lightning.copy(apply = false),
            brightnessContrast = autoTuneCookies.brightnessContrast.copy(apply = false)
        )
        maskSettingsViewModel.setMaskId(1)
    }

    fun save(cookie: MaskAlgorithmCookie) {
        val undoHistory = cookie.getUndoHistory()
        // With nothing changed, the tool finishes without running the algorithm or touching the
        // repository.
        if (!hasChanges(undoHistory)) {
            editorState = AutoTuneEditorState.FinishNothingToSave
            return
        }
        progressState = ProgressState.IN_PROGRESS
        // The algorithm reads its adjustments from cookie.getAttrs(), not from autoTuneCookies.
        // The caller's cookie must therefore already carry the current values.
        viewModelScope.launch(Dispatchers.Default) {
            // AutoTuneAlgorithm is wrapped in MaskedImageAlgorithm. The finished pixels arrive in
            // MaskSaveCallback.onPixelsReady. A null pixel array from the source bitmap throws
            // here.
            MaskedImageAlgorithm(
                AutoTuneAlgorithm(
                    BitmapUtils.getPixelArray(sourceBitmap)!!,
                    sourceBitmap.width,
                    sourceBitmap.height,
                    cookie.getAttrs() as AutoTuneCookies,
                    cookie.hasMask(),
                    MaskSaveCallback(this@AutoTuneToolViewModel, cookie)),
                cookie).run()
        }
    }

    // Request the initial auto-tune values for the source bitmap
    private fun loadInitialSettings() {
        // Launched in viewModelScope without a dispatcher, so this runs on the main dispatcher and
        // is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            progressState = ProgressState.IN_PROGRESS
            val result = AutoTune.requestAutoTune(sourceBitmap)
            // On success, both adjustments are enabled with the suggested values. The copy
            // assigned below becomes the editable state.
            if (result is ResultWrapper.Success) {
                initialAutoTuneCookies = AutoTuneCookies(
                    lightning = AutoTuneCookies.Lightning(
                        highlights = result.value.lightning.highlights,
                        middleTones = result.value.lightning.middleTones,
                        shadows = result.value.lightning.shadows,
                        apply = true),
                    brightnessContrast = AutoTuneCookies.BrightnessContrast(
                        brightness = result.value.brightnessContrast.brightness,
                        contrast = result.value.brightnessContrast.contrast,
                        apply = true))
                autoTuneCookies = initialAutoTuneCookies.copy()
            }
            // On error, the adjustments are left as they were and the editor state carries the
            // reason and throwable. Progress returns to IDLE in either case.
            if (result is ResultWrapper.Error) {
                editorState = AutoTuneEditorState.Error(result.reason, result.throwable)
            }
            progressState = ProgressState.IDLE
        }
    }

    companion object {
        /**
         * Overrides only onPixelsReady; every other listener callback stays a no-op inherited from
         * NoOpAlgorithmListener.
         */
        private class MaskSaveCallback(
            private val model: AutoTuneToolViewModel,
            private val cookie: MaskAlgorithmCookie,
        ) : NoOpAlgorithmListener() {
            override fun onPixelsReady(pixels: IntArray?, width: Int, height: Int) {
                // The operation is stored before the finish state is published, so observers
                // reacting to FinishChangesSaved see it in the repository. A null pixel array
                // throws here.
                model.applyMaskResult(pixels!!, width, height, cookie)
                model.progressState = ProgressState.IDLE
                model.editorState = AutoTuneEditorState.FinishChangesSaved
            }
        }
    }

    /**
     * Writes the result into the editable image and stores its bitmap with the cookie and the
     * current mask settings under operation type 131.
     */
    private fun applyMaskResult(
        pixels: IntArray,
        width: Int,
        height: Int,
        cookie: MaskAlgorithmCookie
    ) {
        val photo = photoRepository.getEditableImage()
        photo.setPixels2(pixels, width, height)
        val bitmap = photo.bitmap
        // -1 appends a new operation; any other position replaces the operation that was loaded in
        // setupForPosition.
        if (operationPosition == -1) {
            operationRepository.addOperation(
                131,
                cookie,
                bitmap!!,
                maskSettingsViewModel.maskSettings,
            )
        } else {
            operationRepository.replaceOperation(
                operationPosition,
                131,
                cookie,
                bitmap!!,
                maskSettingsViewModel.maskSettings
            )
        }
    }

}
