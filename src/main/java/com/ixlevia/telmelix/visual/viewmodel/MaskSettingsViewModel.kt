package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResultWrapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.Vector

/**
 * The mask side of a masked tool, shared by the tool's screen and its mask fragments: which mask
 * (id, inversion, mirroring), the brush (preset id and draw/erase mode), the mask opacity on the
 * -50..50 slider scale and the brush strokes drawn so far. Everything lives in saved state, so it
 * survives recreation; [uuid] ties the saved operation to its mask files.
 */
class MaskSettingsViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    val uuid: UUID = savedState.get<UUID>(KEY_UUID) ?: UUID.randomUUID().also { savedState[KEY_UUID] = it }

    private val opacityStream: MutableLiveData<Float> = savedState.getLiveData(KEY_OPACITY, DEFAULT_OPACITY)
    private val brushIdStream: MutableLiveData<Int> =
        savedState.getLiveData(KEY_BRUSH_ID, MCBrushStore.getInstance().getDefaultBrushId())
    private val brushModeStream: MutableLiveData<MCBrush.Mode> = savedState.getLiveData(KEY_BRUSH_MODE, MCBrush.Mode.DRAW)
    private val maskSettingsStream: MutableLiveData<MaskSettings> =
        savedState.getLiveData(KEY_MASK_SETTINGS, MaskSettings(DEFAULT_MASK_ID))

    val opacityLiveData: LiveData<Float> = opacityStream
    val brushIdLiveData: LiveData<Int> = brushIdStream
    val brushModeLiveData: LiveData<MCBrush.Mode> = brushModeStream
    val maskSettingsLiveData: LiveData<MaskSettings> = maskSettingsStream

    /** Mask opacity on the -50..50 slider scale; 50 is fully opaque. */
    val opacity: Float get() = opacityStream.value ?: DEFAULT_OPACITY
    val brushId: Int get() = brushIdStream.value ?: MCBrushStore.getInstance().getDefaultBrushId()
    val brushMode: MCBrush.Mode get() = brushModeStream.value ?: MCBrush.Mode.DRAW
    val maskSettings: MaskSettings get() = maskSettingsStream.value ?: MaskSettings(DEFAULT_MASK_ID)

    /** Brush strokes drawn on the mask, oldest first. */
    val undoHistory: Vector<ColorSplashPath>
        get() = savedState.get<Vector<ColorSplashPath>>(KEY_UNDO_HISTORY) ?: Vector<ColorSplashPath>().also {
            savedState[KEY_UNDO_HISTORY] = it
        }

    /** The mask the tool started from; hasChanges compares against it. */
    private var initialSettings: MaskSettings
        get() = savedState.get<MaskSettings>(KEY_INITIAL_SETTINGS) ?: MaskSettings(DEFAULT_MASK_ID)
        set(value) {
            savedState[KEY_INITIAL_SETTINGS] = value
        }

    private var initialHistorySize: Int
        get() = savedState.get<Int>(KEY_INITIAL_HISTORY_SIZE) ?: 0
        set(value) {
            savedState[KEY_INITIAL_HISTORY_SIZE] = value
        }

    fun setOpacity(value: Float) {
        opacityStream.value = value
    }

    fun setBrushId(id: Int) {
        brushIdStream.value = id
    }

    fun setBrushMode(mode: MCBrush.Mode) {
        brushModeStream.value = mode
    }

    fun setMaskId(maskId: Int) {
        maskSettingsStream.value = maskSettings.copy(maskId = maskId)
    }

    /**
     * Restores the mask of a saved operation (its cookie's mask id, mirroring, inversion and
     * strokes). What is restored becomes the state that hasChanges compares against.
     */
    fun setMaskState(
        maskId: Int,
        flipH: Boolean,
        flipV: Boolean,
        inverted: Boolean,
        history: List<ColorSplashPath>?,
    ) {
        val settings = MaskSettings(maskId, inverted, flipH, flipV)
        val strokes = Vector<ColorSplashPath>(history ?: emptyList())
        savedState[KEY_UNDO_HISTORY] = strokes
        initialSettings = settings
        initialHistorySize = strokes.size
        maskSettingsStream.value = settings
    }

    /** True when the mask or its strokes differ from what the tool started with. */
    fun hasChanges(): Boolean = maskSettings != initialSettings || undoHistory.size != initialHistorySize

    /**
     * Back to the default mask: mask 1, not inverted or mirrored, no strokes, full opacity, the
     * default brush in draw mode.
     */
    fun reset() {
        savedState[KEY_UNDO_HISTORY] = Vector<ColorSplashPath>()
        maskSettingsStream.value = MaskSettings(DEFAULT_MASK_ID)
        opacityStream.value = DEFAULT_OPACITY
        brushIdStream.value = MCBrushStore.getInstance().getDefaultBrushId()
        brushModeStream.value = MCBrush.Mode.DRAW
    }

    /** A server-side segmentation of the session photo, whose mask replaces the local one. */
    sealed class RemoteSegmentationState {
        object StateIdle : RemoteSegmentationState()
        object StateInProgress : RemoteSegmentationState()
        class StateError(val reason: ErrorReason, val details: Map<String, String>, val cause: Throwable? = null) :
            RemoteSegmentationState()

        /** The mask as ARGB pixels; [resultId] names the mask file kept in the session folder. */
        class StateRemoteResult(val maskPixels: IntArray, val width: Int, val height: Int, val resultId: String) :
            RemoteSegmentationState()
    }

    private val remoteStateStream = MutableLiveData<RemoteSegmentationState>(RemoteSegmentationState.StateIdle)
    val stateLiveData: LiveData<RemoteSegmentationState> = remoteStateStream
    private var remoteJob: Job? = null

    fun isProcessing(): Boolean = remoteJob?.isActive == true

    fun cancelProcessing() {
        remoteJob?.cancel()
        remoteStateStream.value = RemoteSegmentationState.StateError(ErrorReason.CANCELLED, emptyMap())
    }

    /** Called once a state was handled, so a new observer does not handle it again. */
    fun resetState() {
        remoteStateStream.value = RemoteSegmentationState.StateIdle
    }

    fun isRemoteSegmentationUsed(): Boolean =
        AppCore.getPreferences().getBooleanWithDefault(KEY_REMOTE_SEGMENTATION_USED, false)

    /** Remote segmentation spends credits on the server; the config that counts them is then stale. */
    fun shouldReloadRemoteConfig(): Boolean = isRemoteSegmentationUsed()

    /** True once this tool's mask came from the server's (enhanced) segmentation. */
    fun isSegmentationEnhanced(): Boolean = savedState.get<Boolean>(KEY_SEGMENTATION_ENHANCED) ?: false

    /** The enhanced (remote) segmentation is offered when the remote config enables it. */
    fun isSegmentationAvailable(): Boolean = Segmentation.isRemoteSegmentationEnabled()

    /**
     * The enhanced segmentation may run now: for a premium user, or once a rewarded ad was watched
     * and no remote credit was spent since (the count stored when the ad was watched).
     */
    fun hasRemoteSegmentationAccess(): Boolean {
        val prefs = AppCore.getPreferences()
        val rewarded = prefs.getBooleanWithDefault("REMOTE_SEGMENTATION_REWARDED_WATCHED", false) &&
            prefs.getIntWithDefault("REMOTE_SEGMENTATION_REWARDED_COUNT", 0) == Segmentation.getRemoteCreditsUsedOrZero()
        return isSegmentationAvailable() && (AppCore.isPremium() || rewarded)
    }

    /** Bought segmentation credits are left. */
    fun hasCredits(): Boolean = AppCore.getPreferences().getIntWithDefault("PW_SEGMENTATION_CREDITS", 0) > 0

    fun startRemote() {
        if (isProcessing()) return
        remoteStateStream.value = RemoteSegmentationState.StateInProgress
        val maskFileName = "remote_mask_$uuid.png"
        remoteJob = viewModelScope.launch {
            val photo = PhotoHolderManager.getInstance().getSession2().bitmap
            when (val result = Segmentation.startRemoteSegmentationAsync(photo, maskFileName)) {
                is ResultWrapper.Success -> {
                    val mask = result.value
                    val pixels = BitmapUtils.getPixelArray(mask)
                    savedState[KEY_SEGMENTATION_ENHANCED] = true
                    remoteStateStream.value = RemoteSegmentationState.StateRemoteResult(pixels, mask.width, mask.height, maskFileName)
                }
                is ResultWrapper.Error -> {
                    remoteStateStream.value = RemoteSegmentationState.StateError(result.reason, result.extras, result.throwable)
                }
            }
        }
    }

    /**
     * The enhanced (remote) mask is offered: the tool's screen allows it (its factory's
     * IS_REMOTE_SEGMENTATION_ALLOWED_IN_INSTRUMENT) and the remote config enables it.
     */
    val canEnhance: Boolean
        get() = savedState.get<Boolean>(KEY_REMOTE_ALLOWED_IN_INSTRUMENT) == true && isSegmentationAvailable()

    /** A rewarded ad was watched and the segmentation it pays for is not yet spent. */
    val isRewardWatched: Boolean
        get() = AppCore.getPreferences().getBooleanWithDefault(KEY_REWARDED_WATCHED, false)

    /** Bought segmentation credits remain: the enhancement is offered through the credits dialog. */
    val isEnhanceLocked: Boolean
        get() = hasCredits()

    /** Whether the remote config gives free credits that come back; the premium dialog says so. */
    val credits: Boolean
        get() = Segmentation.getCreditsLimit() > 0

    /** Free credits of the remote config remain, or a watched rewarded ad pays for one more. */
    fun isRemoteAllowed(): Boolean =
        isSegmentationAvailable() && (Segmentation.getRemoteCreditsUsedOrZero() < Segmentation.getCreditsLimit() || isRewardWatched)

    /** A rewarded ad may be offered: remote segmentation is on and no watched reward is pending. */
    fun canWatchAd(): Boolean = isSegmentationAvailable() && !isRewardWatched

    /** Spends the watched reward (or a bought credit) on one remote segmentation. */
    fun onWatchRewardAd() {
        AppCore.getPreferences().putBoolean(KEY_REWARDED_WATCHED, false)
        startRemote()
    }

    companion object {
        const val DEFAULT_MASK_ID = 1
        const val DEFAULT_OPACITY = 50f

        private const val KEY_UUID = "mask_uuid"
        private const val KEY_OPACITY = "mask_opacity"
        private const val KEY_BRUSH_ID = "mask_brush_id"
        private const val KEY_BRUSH_MODE = "mask_brush_mode"
        private const val KEY_MASK_SETTINGS = "mask_settings"
        private const val KEY_UNDO_HISTORY = "mask_undo_history"
        private const val KEY_INITIAL_SETTINGS = "mask_initial_settings"
        private const val KEY_INITIAL_HISTORY_SIZE = "mask_initial_history_size"
        private const val KEY_REMOTE_SEGMENTATION_USED = "REMOTE_SEGMENTATION_USED"
        private const val KEY_SEGMENTATION_ENHANCED = "mask_segmentation_enhanced"
        private const val KEY_REMOTE_ALLOWED_IN_INSTRUMENT = "IS_REMOTE_SEGMENTATION_ALLOWED_IN_INSTRUMENT"
        private const val KEY_REWARDED_WATCHED = "REMOTE_SEGMENTATION_REWARDED_WATCHED"
    }
}
