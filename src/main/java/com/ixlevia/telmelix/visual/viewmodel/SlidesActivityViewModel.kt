/*
 * Backs a paged preset screen. It loads the preset list from SlidesRepository, keeps the selected
 * page in saved state and preferences, and publishes packs, apply progress and navigation events
 * as LiveData; each backing var is bound to its LiveData through MutableLiveDataDelegate.
 * Selecting a page reloads that preset's packs and reads its applying state from presetStates,
 * which callers fill through the put, set and remove methods. Applying runs the preset's
 * operations on the shared photo session and then posts a finish event, while sharing builds a
 * short dynamic link and posts a chooser intent. The EventBus registration made in init is undone
 * in onCleared.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.Firebase
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.data.repository.SlidesRepository
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.NavigationCommand
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.preset.PresetManager
import app.result.Result2
import ui.geometry.PresetDownloadEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.CorrectorRegistry

class SlidesActivityViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    private val repository = SlidesRepository

    val presetsData: LiveData<List<SlidesRepository.PresetData>> =
        MutableLiveData<List<SlidesRepository.PresetData>>(mutableListOf())

    var presets: List<SlidesRepository.PresetData> by MutableLiveDataDelegate(presetsData, true)

    // the default page is read once, when the view model is created
    private val defaultPosition = AppCore.getPreferences().getInt("SLIDES_LAST_PAGE") + 1

    /**
     * Kept in SavedStateHandle so the page survives process recreation; otherwise it starts one
     * past the stored page, e.g. a stored 4 opens page 5.
     */
    var selectedPosition: Int by SerializableValueDelegate(savedStateHandle, { defaultPosition }, null)

    val presetPacksData: LiveData<List<PresetPackData>> =
        MutableLiveData<List<PresetPackData>>(mutableListOf())

    private var presetPacks: List<PresetPackData> by MutableLiveDataDelegate(presetPacksData, true)

    val navigationEventData: LiveData<LiveDataEvent<NavigationCommand>> = MutableLiveData()

    private var navigationEvent: LiveDataEvent<NavigationCommand> by MutableLiveDataDelegate(navigationEventData, true)

    val currentPresetApplyingStateData: LiveData<Result2<EditableImage>> = MutableLiveData()

    private var currentPresetApplyingState: Result2<EditableImage> by MutableLiveDataDelegate(
        currentPresetApplyingStateData,
        true
    )

    val applyingStateData: LiveData<Boolean> = MutableLiveData(false)

    private var applyingState: Boolean by MutableLiveDataDelegate(applyingStateData, true)

    /**
     * Keyed by preset name; a preset with no entry is published as Result2.Loading.
     */
    private val presetStates = mutableMapOf<String, Result2<EditableImage>>()

    val minPosition: Int
        get() = 1

    val isTapHelpShown: Boolean
        get() = AppCore.getPreferences().getBooleanWithDefault("SLIDES_SHOW_TAP_HELP", true)

    /**
     * Requires presets to be loaded and selectedPosition to be in range, since List indexing
     * throws otherwise.
     */
    private val currentPreset: SlidesRepository.PresetData
        get() = presets[selectedPosition]

    init {
        viewModelScope.launch {
            val presetsData = repository.getPresets()
            // A saved or default position past the end of the list falls back to 0, e.g. position
            // 5 with 5 presets.
            if (selectedPosition >= presetsData.size) {
                selectedPosition = 0
            }
            presets = presetsData
        }

        // Needed for onPresetDownloadEvent to receive events.
        EventBus.getDefault().register(this)
    }

    fun selectPage(position: Int) {
        selectedPosition = position

        // Stored so that the next view model opens one page past this one.
        AppCore.getPreferences().putInt("SLIDES_LAST_PAGE", position)

        PresetManager.getInstance().getPreset(currentPreset.presetName)?.also {
            loadPresetPacks(it)
        }

        updateCurrentPresetApplyingState()
    }

    private fun updateCurrentPresetApplyingState() {
        currentPresetApplyingState = presetStates[currentPreset.presetName] ?: Result2.Loading
    }

    /**
     * Pack ids that the pack manager cannot resolve are dropped by mapNotNull, so the list can be
     * shorter than packageIds.
     */
    private fun loadPresetPacks(preset: Preset) {
        presetPacks = preset.packageIds.mapNotNull { packageId ->
            AppCore.getPackManager<PackItem<Any>, Any>().getPack(packageId)
        }.map { packItem ->
            PresetPackData(
                packId = packItem.packId,
                packageName = packItem.name
            )
        }
    }

    fun onClickApply() {
        // Set before the coroutine starts so observers see progress at once; it is reset only
        // after the operations finish.
        applyingState = true

        viewModelScope.launch {
            // get preset information
            val preset = PresetManager.getInstance().getPreset(currentPreset.presetName)
            preset?.also {
                PhotoHolderManager.getSession().run {
                    // The session size is taken from the current bitmap before correctOperations,
                    // so the corrections use the photo's real dimensions.
                    width = bitmap.width
                    height = bitmap.height

                    CorrectorRegistry.getOrCreate().correctOperations(
                        preset.operations,
                        this.width, this.height
                    )

                    // Each operation is processed and then recorded with the session bitmap it
                    // produced. If one fails, getOrThrow throws, so the rest of the operations
                    // are skipped and the failure is logged.
                    try {
                        preset.operations.forEach { operation ->
                            OperationProcessor.processPhoto(operation, this).getOrThrow()
                            // Recorded only after its processing succeeded, with the bitmap that
                            // processing left in the session.
                            AppCore.getOperationsManager().addOperation(
                                operation, this.bitmap
                            )
                        }
                    } catch (e: Exception) {
                        // Cancellation is rethrown so viewModelScope can stop the coroutine; in
                        // that case applyingState is not reset and no finish event is posted.
                        if (e is CancellationException) throw e
                        Logger2.logException(e)
                    }
                }
            }

            // Reached after success, after a logged failure or when the preset is not found, so
            // the screen finishes with RESULT_OK in each of these cases.
            applyingState = false

            postNavigationEvent(NavigationCommand.FinishSelf(resultCode = RESULT_OK))
        }
    }

    /**
     * Delivered on the main thread, so the LiveData-backed setters run there; getOrNull keeps it
     * from throwing before presets are loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPresetDownloadEvent(event: PresetDownloadEvent) {
        // update packs info if we are on the current page
        if (event.type == 3 && event.presetName == presets.getOrNull(selectedPosition)?.presetName) {
            PresetManager.getInstance().getPreset(currentPreset.presetName)?.also {
                loadPresetPacks(it)
            }
        }
    }

    private fun postNavigationEvent(event: NavigationCommand) {
        navigationEvent = LiveDataEvent(event)
    }

    fun onClickShare() {
        shareLink(currentPreset)
    }

    private fun shareLink(presetData: SlidesRepository.PresetData) {
        // The preset name goes straight into the query of the deep link; the preview uses the
        // formatted collection name and a name.jpg image from the API size folder.
        val dynamicLinkTask = Firebase.dynamicLinks.shortLinkAsync(ShortDynamicLink.Suffix.SHORT) {
            link = Uri.parse(
                "https://promo.example/adcampaign/?link=http://app.example/presets?name=${presetData.presetName}&apn=com.ixlevia.telmelix"
            )

            socialMetaTagParameters {
                title = "TelmeLix"
                description = PackNameFormatter.format(presetData.collectionName)
                imageUrl = Uri.parse("${AppCore.getApiClient().getSizeFolder(false)}${presetData.presetName}.jpg")
            }
        }

        // On success the preset name and short link are shared as plain text through a chooser; on
        // failure the error is only logged and no navigation event is posted.
        dynamicLinkTask.addOnSuccessListener {
            val title = AppCore.getAppContext().getString(R.string.share_link)

            val text1 = "${presetData.presetName} ${it.shortLink}"
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                AppCore.getAppContext().getString(com.appnexus.opensdk.R.string.app_name)
            )
            intent.putExtra(Intent.EXTRA_TEXT, text1)

            val sendIntent = Intent.createChooser(intent, title)
            postNavigationEvent(NavigationCommand.NavigateWithIntent(sendIntent))
        }.addOnFailureListener {
            Logger2.logException(it)
        }
    }

    fun setTapHelpShown(value: Boolean) {
        AppCore.getPreferences().putBoolean("SLIDES_SHOW_TAP_HELP", value)
    }

    /**
     * Every change re-reads the selected preset's entry, so the published value changes in content
     * only when presetName is the selected preset; this needs presets to be loaded.
     */
    fun putPresetState(presetName: String, value: Result2<EditableImage>) {
        presetStates[presetName] = value
        updateCurrentPresetApplyingState()
    }

    /**
     * If presetName is the selected preset, the published state falls back to Loading.
     */
    fun removePresetState(presetName: String) {
        presetStates.remove(presetName)
        updateCurrentPresetApplyingState()
    }

    /**
     * Does the same as putPresetState: stores the value and refreshes the selected page's state.
     */
    fun setPresetState(presetName: String, value: Result2<EditableImage>) {
        presetStates[presetName] = value
        updateCurrentPresetApplyingState()
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)

        // Plain let rather than ?.let, so null reaches clearUnusedInstalledSimplePackages when
        // presets is empty or the preset cannot be found.
        presets.getOrNull(selectedPosition)?.let { PresetManager.getInstance().getPreset(it.presetName) }.let {
            repository.clearUnusedInstalledSimplePackages(it)
        }

        super.onCleared()
    }

    /**
     * Holds a pack's id and name for display on the selected page.
     */
    data class PresetPackData(
        val packId: Int,
        val packageName: String
    )

    companion object
}
