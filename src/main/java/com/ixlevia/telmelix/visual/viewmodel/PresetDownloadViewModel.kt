/*
 * Drives loading a named preset and the packs it needs, and exposes progress as one-shot
 * LiveDataEvent states. loadPreset posts Ready at once when the local preset passes the package
 * check. Otherwise it registers on the default EventBus and asks PresetManager to fetch the
 * preset. The two subscribers then move the state forward as preset and pack download events
 * arrive. postState is the single write path and leaves the bus on Ready, PackageEvent and None,
 * and onCleared unregisters whatever registration is left.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.extensions.setValueSafely
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.utils.preset.PresetManager
import org.greenrobot.eventbus.EventBus
import ui.geometry.DownloadEvent
import ui.geometry.PresetDownloadEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PresetDownloadViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * These three properties are delegated to savedStateHandle through SerializableValueDelegate.
     * fullPackageDownload decides whether downloadMissingPackages passes the preset name along
     * with each pack.
     */
    var presetPreviewUrl: String by SerializableValueDelegate(savedStateHandle, { "" }, null)
    var presetName: String by SerializableValueDelegate(savedStateHandle, { "" }, null)
    var fullPackageDownload: Boolean by SerializableValueDelegate(savedStateHandle, { false }, null)

    sealed interface PresetDownloadState {
        data object None : PresetDownloadState
        data object Downloading : PresetDownloadState
        data object NoInternetConnection : PresetDownloadState
        class Ready(val preset: Preset) : PresetDownloadState
        class PackageEvent(val event: DownloadEvent): PresetDownloadState
    }

    private val presetStateSource = MutableLiveData<LiveDataEvent<PresetDownloadState>>(LiveDataEvent(PresetDownloadState.None))
    private var presetState: LiveDataEvent<PresetDownloadState> by MutableLiveDataDelegate(presetStateSource, true)

    private val presetMutableLiveData = MutableLiveData<LiveDataEvent<Preset>>()
    val presetLiveData: LiveData<LiveDataEvent<Preset>> = presetMutableLiveData

    /**
     * Ready, PackageEvent and None unregister this object from the bus before the state is
     * published. Downloading and NoInternetConnection keep any registration, so events still
     * arrive while a download is pending.
     */
    private fun postState(state: PresetDownloadState) {
        if ((state is PresetDownloadState.Ready || state is PresetDownloadState.PackageEvent || state is PresetDownloadState.None) &&
            EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        presetState = LiveDataEvent(state)
    }

    /**
     * Runs once the preset itself is available. It posts Ready when the package check reports
     * isEmpty2 and NoInternetConnection when offline. Otherwise it starts a download for each
     * available package that findPackage keeps.
     */
    private fun downloadMissingPackages(preset: Preset) {
        val checkPresetPackagesPresult = PresetManager.checkPresetPackages(preset)
        if (checkPresetPackagesPresult.isEmpty2()) {
            postState(PresetDownloadState.Ready(preset))
            return
        }

        if (!ThemeUtils.isNetworkAvailable(AppCore.getAppContext())) {
            postState(PresetDownloadState.NoInternetConnection)
            return
        }

        // The sequence is lazy, so onEach starts the downloads only when count() below consumes
        // it. Dropping count() or replacing it with a short-circuiting call would start fewer
        // downloads or none.
        val packs = PacksSystemDownloader.getInstance().let { downloader ->
            checkPresetPackagesPresult.availablePackages
                .asSequence()
                .mapNotNull { findPackage(it) }
                .onEach { pack ->
                    if (fullPackageDownload) {
                        downloader.download(pack)
                    } else {
                        downloader.download(pack, preset.name)
                    }
                }
        }

        // When no pack qualifies, no state is posted and the current state stays as it is.
        if (packs.count() > 0) {
            postState(PresetDownloadState.Downloading)
        }
    }

    /**
     * Keeps a pack that is free or not yet installed. An unknown id yields null, which the
     * caller's mapNotNull drops.
     */
    private fun findPackage(id: Int) =
        AppCore.getPackManager<PackItem<Any>, Any>().getPack(id).takeIf { (it == null) || it.isFree || !it.isInstalled }

    override fun onCleared() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Resets the state to None, which also unregisters from the bus, and cancels the request for
     * presetName. It then downloads every uninstalled pack of the stored preset without posting
     * any further state. Nothing is downloaded when the preset is unknown locally.
     */
    fun downloadPresetPackages() {
        postState(PresetDownloadState.None)

        val presetManager = PresetManager.getInstance()
        presetManager.requestCancel(presetName)
        val preset = presetManager.getPreset(presetName) ?: return

        preset.packageIds.asSequence()
            .mapNotNull { AppCore.getPackManager<PackItem<Any>, Any>().getPack(it) }
            .filter { pack -> !pack.isInstalled }
            .forEach {
                PacksSystemDownloader.getInstance().download(it)
            }
    }

    /**
     * Stores the name first so that the subscribers and downloadPresetPackages can match against
     * it later. Registration happens only on the network path, just before the request, so the
     * subscribers receive events only after a fetch has been requested.
     */
    fun loadPreset(presetName: String) {
        this.presetName = presetName
        val localPreset = PresetManager.getInstance().getPreset(presetName)

        if ((localPreset != null) && PresetManager.checkPresetPackages(localPreset).isEmpty2()) {
            postState(PresetDownloadState.Ready(localPreset))
            return
        }

        if (!ThemeUtils.isNetworkAvailable(AppCore.getAppContext())) {
            postState(PresetDownloadState.NoInternetConnection)
            return
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        PresetManager.getInstance().requestDownload(presetName)
        postState(PresetDownloadState.Downloading)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPackageDownloadEvent(event: DownloadEvent) {
        // Type 4 is forwarded as a PackageEvent. Type 3 posts Ready only once the preset's package
        // check reports isEmpty2, so earlier type 3 events leave the state unchanged.
        if (event.type == 4) {
            postState(PresetDownloadState.PackageEvent(event))
        } else if (event.type == 3) {
            val preset = PresetManager.getInstance().getPreset(presetName) ?: return
            if (PresetManager.checkPresetPackages(preset).isEmpty2()) {
                postState(PresetDownloadState.Ready(preset))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPresetDownloadEvent(event: PresetDownloadEvent) {
        // Type 4 is rewrapped as a DownloadEvent with 0 as its second argument, so observers can
        // handle it like a pack event. Type 3 counts only for the current presetName and leads to
        // None when the preset still cannot be found.
        if (event.type == 4) {
            postState(PresetDownloadState.PackageEvent(DownloadEvent(event.type, 0, event.errorCode, event.errorMessage)))
        } else if (event.type == 3 && event.presetName == this.presetName) {
            val preset = PresetManager.getInstance().getPreset(presetName) ?: run {
                postState(PresetDownloadState.None)
                return
            }

            downloadMissingPackages(preset)
        }
    }

    fun getPresetState(): LiveData<LiveDataEvent<PresetDownloadState>> = presetStateSource

    /**
     * Works apart from the download state and publishes the given preset as a one-shot event on
     * presetLiveData.
     */
    fun updatePreset(preset: Preset) {
        presetMutableLiveData.setValueSafely(LiveDataEvent(preset))
    }
}
