/*
 * Runs a video effect choice screen: it loads effect categories into a load-state LiveData, turns
 * pack taps into one-shot UI events, and tracks download progress from EventBus download events.
 * The init block registers on the bus and starts loading, and onCleared unregisters. Each category
 * emission recomputes the initial category index from a sku held in SavedStateHandle, where the
 * last selected pack id is also persisted. A ready event for a content type 21 pack opens the
 * editor only while the latest posted event is still a PackDownload, which a finished event
 * replaces with Empty.
 */
package com.ixlevia.videoeffects.visual.viewmodel

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import categories.CategoryIds
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.videoeffects.data.DataLoadState
import com.ixlevia.videoeffects.data.VideoEffectPackage
import com.ixlevia.videoeffects.data.repository.VideoEffectsRepository
import com.ixlevia.videoeffects.remoteconfig.VideoEffectCategories
import ui.geometry.DownloadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoEffectChoiceViewModel(
    private val savedState: SavedStateHandle
) : ViewModel() {

    sealed class UiEvent {
        object Empty : UiEvent()
        object Dismiss : UiEvent()
        data class ShowPreview(val data: VideoEffectsCategoryViewModel.CategoryData) : UiEvent()
        data class OpenEditor(val pack: PackItem<*>) : UiEvent()
        data class PackDownload(val data: VideoEffectsCategoryViewModel.CategoryData) : UiEvent()
    }

    private val repository = VideoEffectsRepository

    val categoriesDataStateLiveData: LiveData<DataLoadState<VideoEffectCategories>> = MutableLiveData()
    /**
     * Backed by categoriesDataStateLiveData through the delegate, so assigning here is what
     * observers of that LiveData see.
     */
    private var categoriesDataState: DataLoadState<VideoEffectCategories> by MutableLiveDataDelegate(categoriesDataStateLiveData, false)

    val choiceEventsLiveData: LiveData<LiveDataEvent<UiEvent>> = MutableLiveData()
    private var choiceEvents: LiveDataEvent<UiEvent> by MutableLiveDataDelegate(choiceEventsLiveData, true)

    val downloadProgressState: LiveData<VideoEffectDownloadState> =
        MutableLiveData(VideoEffectDownloadState.IDLE)
    private var downloadProgress: VideoEffectDownloadState by MutableLiveDataDelegate(downloadProgressState, true)

    /**
     * Restored from SavedStateHandle when the ViewModel is recreated, defaulting to 0 when nothing
     * was saved; the setter writes every change back under the same key.
     */
    var lastSelectedPackId: Int = savedState.get<Int>(LAST_SELECTED_PACK_ID) ?: 0
        set(value) {
            field = value
            savedState[LAST_SELECTED_PACK_ID] = value
        }

    /**
     * Kept only in memory, unlike lastSelectedPackId, so it does not survive process recreation.
     */
    var recyclerState: Parcelable? = null

    var initialCategoryId = CategoryIds.INITIAL
        private set

    var pendingRestore: Boolean = false
        private set

    /**
     * Eagerly starts collecting when the ViewModel is created, so value tracks the repository
     * before any UI collects; it reads false until the first emission.
     */
    val stateFlow: StateFlow<Boolean> = repository.observeState().stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )

    init {
        registerBus()
        loadCategories()
    }

    fun loadCategories() {
        // Set before the coroutine launches, so observers see Loading immediately rather than
        // after the first emission.
        categoriesDataState = DataLoadState.Loading

        viewModelScope.launch {
            repository.observeCategories()
                .flowOn(Dispatchers.IO)
                .stateIn(viewModelScope)
                .collect { value ->
                    // The category that a push or banner names by its sku (an extra of the screen's
                    // intent), else the first.
                    val sku = savedState.get<String>(ACTIVE_CATEGORY_SKU)
                    // Example: for skus [a, b, c] and saved sku b the index is 1; an unmatched sku
                    // gives -1, which is raised to CategoryIds.INITIAL.
                    initialCategoryId = value.getCategories().indexOfFirst { it.sku == sku }.coerceAtLeast(CategoryIds.INITIAL)
                    // An empty category list is reported as Failure, not as an empty Success.
                    categoriesDataState = if (value.getCategories().isNotEmpty()) {
                        DataLoadState.Success(value)
                    } else {
                        DataLoadState.Failure()
                    }
                }
        }
    }

    fun onShowPreview(data: VideoEffectsCategoryViewModel.CategoryData) {
        postEvent(UiEvent.ShowPreview(data))
    }

    fun onPackSelected(packId: Int, forceOpenEditor: Boolean) {
        // The cast throws ClassCastException if the id resolves to a pack that is not a
        // VideoEffectPackage.
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId) as VideoEffectPackage

        // Installed or forced packs go straight to the editor; otherwise the id is remembered and
        // the UI is asked to handle a download, told whether one is already running.
        if (pack.isInstalled() || forceOpenEditor) {
            postEvent(UiEvent.OpenEditor(pack))
        } else {
            val isDownloading = PacksSystemDownloader.getInstance().isDownloading(pack.packId)
            val categoryData = VideoEffectsCategoryViewModel.CategoryData(pack, isDownloading)
            lastSelectedPackId = pack.packId
            postEvent(UiEvent.PackDownload(categoryData))
        }
    }

    private fun postEvent(event: UiEvent) {
        // Replaces the latest event; onDownloadReady peeks at it to decide whether a download
        // request is still pending.
        choiceEvents = LiveDataEvent(event)
    }

    private fun registerBus() {
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // calls harmless.
        if (EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().register(this)
    }

    private fun unregisterBus() {
        if (!EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().unregister(this)
    }

    override fun onCleared() {
        super.onCleared()
        unregisterBus()
    }

    /**
     * MAIN thread mode means the delegate-backed properties below are only written on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // Codes 1, 4 and 3 are handled as started, finished and ready; every other code is
        // ignored.
        when (event.type) {
            1 -> onDownloadStarted(event)
            4 -> onDownloadFinished(event)
            3 -> onDownloadReady(event)
            else -> {}
        }
    }

    private fun onDownloadStarted(event: DownloadEvent) {
        downloadProgress = VideoEffectDownloadState.IN_PROGRESS
    }

    private fun onDownloadReady(event: DownloadEvent) {
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(event.packId)
        // Only packs of content type 21 reset progress or open the editor. Downloads of other
        // pack types are ignored here.
        if (pack.contentType != 21) return

        downloadProgress = VideoEffectDownloadState.IDLE

        // Example: tap an uninstalled pack, PackDownload is posted, then ready arrives with the
        // pack installed, so the editor opens; if a finished event posted Empty first, nothing
        // opens.
        if (pack.isInstalled() && choiceEvents.peekContent() is UiEvent.PackDownload) {
            postEvent(UiEvent.OpenEditor(pack))
        }
    }

    private fun onDownloadFinished(event: DownloadEvent) {
        downloadProgress = VideoEffectDownloadState.IDLE
        // Posting Empty clears a pending PackDownload, so a later ready event cannot open the
        // editor.
        postEvent(UiEvent.Empty)
    }

    enum class VideoEffectDownloadState {
        IDLE,
        IN_PROGRESS
    }

    companion object {
        /**
         * Keys into SavedStateHandle; the sku key is only read in this class, never written.
         */
        private const val LAST_SELECTED_PACK_ID = "LAST_SELECTED_PACK_ID"
        private const val ACTIVE_CATEGORY_SKU = "ACTIVE_CATEGORY_SKU"
    }
}
