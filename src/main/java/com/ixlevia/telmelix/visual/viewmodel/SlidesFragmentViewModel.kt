/*
 * Drives one slide's preview. It resolves a named preset, makes sure the preset and its packs are
 * downloaded, then applies the preset's operations to a clone of the session photo off the main
 * thread and publishes the outcome as a Result2. Both start() and attachActivityViewModel() call
 * loadPreset(). When the preset or a pack is missing, it requests a download and waits for the
 * EventBus handlers, onPresetDownloadEvent and onDownloadEvent, to re-enter onPresetLoaded or
 * retry pack downloads. Every result is posted to applyingResult and mirrored into the attached
 * activity view model, keyed by preset name, and release() undoes the registration and frees a
 * successful image.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.data.PackItem
import org.greenrobot.eventbus.EventBus
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.data.repository.SlidesRepository
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.utils.preset.PresetManager
import ui.geometry.DownloadEvent
import ui.geometry.PresetDownloadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.result.Result2

class SlidesFragmentViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val repository = SlidesRepository
    private var activityViewModel: SlidesActivityViewModel? = null

    private var currentPreset: Preset? = null

    /**
     * Both values come from SavedStateHandle arguments under these keys, and the !! makes
     * construction throw if either argument is absent.
     */
    val position: Int = savedState["ARG_POSITION"]!!
    val presetData: SlidesRepository.PresetData = savedState["ARG_PRESET_DATA"]!!

    /**
     * The value starts as Loading, so attachActivityViewModel can read a non-null value with !!
     * and register an initial state for this preset.
     */
    private val applyingResultData: MutableLiveData<Result2<EditableImage>> = MutableLiveData(Result2.Loading)
    val applyingResult: LiveData<Result2<EditableImage>> = applyingResultData

    /**
     * Load the preset and process the photo once the required packs are available.
     */
    fun start() {
        loadPreset()
    }

    /**
     * Unregister from the event bus and release the resources (photo).
     */
    fun release() {
        activityViewModel?.removePresetState(presetData.presetName)

        EventBus.getDefault().unregister(this@SlidesFragmentViewModel)

        // Only a Success holds an image produced by this view model, while Loading and Failure
        // have nothing to free.
        val result = applyingResult.value
        if (result is Result2.Success) {
            result.value.release()
        }
    }

    fun attachActivityViewModel(activityViewModel: SlidesActivityViewModel) {
        this.activityViewModel = activityViewModel

        // The current state, which is Loading on a first attach, is registered before any
        // event-driven update arrives through setPresetState.
        activityViewModel?.putPresetState(presetData.presetName, applyingResult.value!!)

        // Registration must come before loadPreset, because a download requested there is followed
        // up only by the bus subscribers below.
        EventBus.getDefault().register(this@SlidesFragmentViewModel)

        loadPreset()
    }

    /**
     * Take the preset from the preset manager or request it if it is not loaded yet.
     */
    private fun loadPreset() {
        // getPreset gives null until the preset is downloaded, and onPresetDownloadEvent with type
        // 3 re-reads it afterwards.
        currentPreset = PresetManager.getInstance().getPreset(presetData.presetName)
        // preset not loaded
        if (currentPreset == null) {
            Logger2.log("downloadPreset %s", presetData.presetName)
            PresetManager.getInstance().requestDownload(presetData.presetName)
        } else {
            onPresetLoaded(currentPreset)
        }
    }

    private fun onPresetLoaded(preset: Preset?) {
        Logger2.log("onPresetLoaded %s", preset?.name)
        if (preset == null) return

        // An empty list sends the preset straight to processing; otherwise pack downloads are
        // started and onDownloadEvent repeats this check as each one stops.
        val packageIds = repository.getRequiredPackageIds(preset)

        if (packageIds.isEmpty()) {
            processPhoto(preset)
        } else {
            downloadPresetPacks(packageIds, preset.name)
        }
    }

    private fun downloadPresetPacks(packageIds: List<Int>, presetName: String) {
        packageIds.forEach { packageId ->
            val packItem = AppCore.getPackManager<PackItem<Any>, Any>().getPack(packageId)
            // Packs already downloading are skipped, so repeated checks after each stopped
            // download do not queue the same pack twice.
            if (!PacksSystemDownloader.getInstance().isDownloading(packItem.packId)) {
                Logger2.log("downloadPresetPack, packId: %s, preset %s", packItem.packId, presetName)
                PacksSystemDownloader.getInstance().download(packItem, presetName)
            } else {
                Logger2.log("isQueuedForDownload, packId: %s, preset %s", packItem.packId, presetName)
            }
        }
    }

    /**
     * Apply the preset's operations to a copy of the original photo in background.
     */
    private fun processPhoto(preset: Preset) {
        Logger2.log("processPhoto, preset: %s", preset.name)

        // viewModelScope cancels this work when the view model is cleared, and both the clone and
        // the operations run on Dispatchers.IO.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Each slide works on its own copy, so the shared session photo is left unchanged
                // by the preset.
                val originalPhotoCopy = PhotoHolderManager.getSession().clone()
                // runCatching turns any exception from applyOperations, including a getOrThrow
                // failure, into a Failure result instead of ending the coroutine with an error.
                runCatching { applyOperations(originalPhotoCopy, preset) }
                    .onSuccess { setPresetApplyingResult(Result2.Success(it)) }
                    .onFailure { setPresetApplyingResult(Result2.Failure(it)) }
            }
        }
    }

    private fun applyOperations(originalPhotoCopy: EditableImage, preset: Preset): EditableImage {
        // The stored dimensions are synced to the actual bitmap before any operation reads them.
        originalPhotoCopy.width = originalPhotoCopy.bitmap.width
        originalPhotoCopy.height = originalPhotoCopy.bitmap.height

        // Each operation receives the previous output, so with operations [A, B], B processes A's
        // result, and the first failing operation stops the chain through getOrThrow.
        var mi = originalPhotoCopy
        preset.operations.forEach { operation ->
            mi = OperationProcessor.processPhoto(operation, mi).getOrThrow()
        }

        return mi
    }

    private fun setPresetApplyingResult(result: Result2<EditableImage>) {
        when (result) {
            is Result2.Success -> {
                Logger2.log("setPresetApplyingResult Success %s", currentPreset?.name)
            }
            is Result2.Failure -> {
                Logger2.log("setPresetApplyingResult Error %s", currentPreset?.name)
            }
            Result2.Loading -> {
                Logger2.log("setPresetApplyingResult Loading %s", currentPreset?.name)
            }
        }

        // postValue is used because this runs on the IO thread as well as on the main thread.
        applyingResultData.postValue(result)

        activityViewModel?.setPresetState(presetData.presetName, result)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // Events arriving before the preset is loaded are dropped, and only packs listed in this
        // preset's packageIds are handled.
        val preset = currentPreset ?: return

        if (!preset.packageIds.contains(event.packId)) return

        // The logs name type 1 as started, 3 as stopped and 4 as error, and any other type is
        // ignored.
        when (event.type) {
            1 -> {
                Logger2.log("onDownloadEvent STARTED, packId: %s, preset %s", event.packId, currentPreset?.name)
            }
            3 -> {
                Logger2.log("onDownloadEvent STOPPED, packId: %s, preset %s", event.packId, currentPreset?.name)

                // Every stopped download rechecks all required packs, so processing starts only
                // after the last missing pack is present, and any pack still missing and not
                // downloading is requested again.
                val packageIds = repository.getRequiredPackageIds(preset)

                if (packageIds.isEmpty()) {
                    processPhoto(preset)
                } else {
                    downloadPresetPacks(packageIds, preset.name)
                    Logger2.log("getMissedOrPartialMissedPackIds not empty! preset %s", currentPreset?.name)
                }
            }
            4 -> {
                Logger2.log("onDownloadEvent ERROR, packId: %s, preset %s", event.packId, currentPreset?.name)
                // An error in any one of the preset's packs fails the whole slide.
                setPresetApplyingResult(Result2.Failure(Exception(event.message)))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPresetDownloadEvent(event: PresetDownloadEvent) {
        // Every slide view model receives the same bus events, so each branch first checks the
        // preset name. Type 4 reports a failure and type 3 reloads the preset.
        when (event.type) {
            4 ->
                if (event.presetName == presetData.presetName) {
                    setPresetApplyingResult(Result2.Failure(Exception(event.errorMessage)))
                }
            3 ->
                if (event.presetName == presetData.presetName) {
                    currentPreset = PresetManager.getInstance().getPreset(presetData.presetName)
                    onPresetLoaded(currentPreset)
                }
            else -> {
                // do nothing
            }
        }
    }
}
