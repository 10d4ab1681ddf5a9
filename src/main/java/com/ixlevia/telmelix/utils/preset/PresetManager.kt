/*
 * Keeps one shared registry of presets read from two places: files in the app data "presets"
 * folder, and files in a "presets" child of a storage-access tree whose URI is saved in
 * preferences. Loading runs on a Default-dispatcher coroutine. Each file is parsed into a vector
 * of operations, and putPreset turns a non-empty vector into a Preset keyed by name. The
 * downloader reports finished downloads through onPresetDownloaded, which reads the new .hps file
 * into the same local map. The companion's checkPresetPackages sorts a preset's package ids into
 * packs that are missing and packs that still need installing.
 */
package com.ixlevia.telmelix.utils.preset

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.google.gson.Gson
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.net.PresetDownloader
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import app.serialization.FullGsonHolder
import java.io.File
import java.util.Vector

/**
 * PresetManager loads all available presets (downloaded presets are stored as *.hps files in the app data folder and
 * exported presets are stored in a storage provider folder)
 */
class PresetManager private constructor() : PresetDownloader.DownloadListener {
    interface Callback {

    }

    /**
     * Keyed by preset name. A second put with the same name replaces the earlier preset but keeps
     * its original position in iteration order.
     */
    private val localPresets = LinkedHashMap<String, Preset>()
    private val exportedPresets = LinkedHashMap<String, Preset>()
    private val allPresets = ArrayList<Preset>()

    /**
     * Set true on entry to loadDownloadedPresets to block a second run. It is then reset to
     * whether the folder could be listed, which allows a retry after a failed listing.
     * loadExportedPresets overwrites it whenever a folder URI is set.
     */
    private var loaded = false
    /**
     * Starts true, so a read before any load reports loading. Both loaders clear it in their
     * finally blocks, even after an exception.
     */
    @Volatile
    var isLoading = true
        private set

    private val downloader = PresetDownloader()
    private val scope = CoroutineScope(Dispatchers.Default)
    private var gson: Gson = FullGsonHolder.gson

    init {
        // Without this registration, finished downloads would never reach onPresetDownloaded.
        downloader.listener = this
    }

    /**
     * Called when PresetDownloader downloaded a preset with [name].
     */
    override fun onPresetDownloaded(name: String) {
        // The name carries no extension; loadPresetFile appends ".hps".
        loadPresetFile(name)
    }

    fun requestCancel(name: String) {
        downloader.cancelDownload(name)
    }

    fun requestDownload(name: String) {
        downloader.downloadAsync(name)
    }

    fun requestDownloadNow(name: String) {
        downloader.downloadNow(name)
    }

    /**
     * Returns a copy, so callers cannot change the map.
     */
    val exportedPresetNames: List<String>
        get() = ArrayList(exportedPresets.keys)

    /** The downloaded presets: those read at the start and those downloaded since. */
    val presets: List<Preset>
        get() = ArrayList(localPresets.values)

    fun getPreset(name: String): Preset? {
        // A local preset wins when both maps hold the same name.
        return localPresets[name] ?: exportedPresets[name]
    }

    fun loadExportedPresets() {
        try {
            val exportedPresetsFiles: Array<DocumentFile>?
            val folderUri = AppCore.getPreferences().getString("EXPORTED_PRESETS_FOLDER_URI")!!
            if (folderUri.isNotEmpty()) {
                // Yields null when the tree or its "presets" child is absent; loaded then becomes
                // false.
                val documentFile = DocumentFile.fromTreeUri(AppCore.getAppContext(), Uri.parse(folderUri))?.findFile("presets")
                exportedPresetsFiles = documentFile?.listFiles()
                exportedPresetsFiles?.forEach { presetFile ->
                    val presetName: String = presetFile.name ?: return@forEach
                    val uri = presetFile.uri
                    putPreset(exportedPresets, presetName, readOperationsFromUri(uri))
                }
                loaded = exportedPresetsFiles != null
            }
        } catch (e: Exception) {
            Logger.error(e)
        } finally {
            isLoading = false
        }
    }

    fun loadDownloadedPresets() {
        // guard against double load
        if (loaded) {
            return
        }
        // Set before launching, so a call that arrives while the coroutine runs returns at once.
        loaded = true
        // A later call (after the folder could not be listed) loads again: readers wait for it too.
        isLoading = true

        scope.launch {
            try {
                val presetsFolder = File(FileIOTools.getDataDir(AppCore.getAppContext()), "presets")
                val presetFiles = presetsFolder.list()
                presetFiles?.let {
                    for (presetFile in presetFiles) {
                        // "sunset.hps" gives "sunset", and "a.b.hps" gives "a". A name with no dot
                        // gives -1, so substring throws and the inner catch skips only that file.
                        val endIndex = presetFile.indexOf(".")
                        try {
                            val fileName = presetFile.substring(0, endIndex)
                            val file = File(presetsFolder, presetFile)
                            val operations = readOperationsFromFile(file.absolutePath)
                            putPreset(localPresets, fileName, operations)
                        } catch (e: Exception) {
                            Logger.error(e)
                        }
                    }

                    // A one-time snapshot; presets downloaded later are not added here.
                    allPresets.addAll(localPresets.values)
                }

                loaded = presetFiles != null

                // Runs on the same coroutine after the local files, and only for this app
                // configuration.
                if (AppCore.getAppConfig().isFS2XProApp) {
                    loadExportedPresets()
                }
            } catch (e: Exception) {
                Logger.error(e)
            } finally {
                isLoading = false
                getCallback()?.apply {

                }
            }
        }
    }

    fun setGson(gson: Gson) {
        this.gson = gson
    }

    private fun putPreset(map: MutableMap<String, Preset>, name: String, operations: Vector<Operation>?) {
        // A null or empty vector adds nothing, so unreadable or empty files never show up as
        // presets.
        if (operations?.isNotEmpty() != true) return

        val url = AppCore.getApiClient().getSizeFolder(false)
        // No separator is inserted, so the folder string must already end with one.
        val previewUrl = "$url$name.jpg"

        val packageIds: List<Int> = AppCore.getOperationsManager().resolveOperationIds(operations)
        val preset = Preset(name, operations, packageIds, previewUrl)

        map[name] = preset
    }

    /**
     * Keeps one operation per read entry, in reader order.
     */
    private fun readOperationsFromUri(uri: Uri): Vector<Operation> = Vector(PresetReader.readPresetsFromUri(uri, gson).map { it.operation })

    private fun readOperationsFromFile(filePath: String): Vector<Operation> = Vector(PresetReader.readPresetsFromPath(filePath, gson).map { it.operation })

    /**
     * Errors are logged here, so a bad file does not propagate back into the downloader's
     * callback.
     */
    private fun loadPresetFile(name: String) {
        try {
            val presetsFolder = File(FileIOTools.getDataDir(AppCore.getAppContext()), "presets")
            val presetFile = File(presetsFolder, "$name.hps")
            val operations = readOperationsFromFile(presetFile.absolutePath)
            putPreset(localPresets, name, operations)
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun getCallback(): Callback? {
        return null
    }

    companion object {
        private val default = PresetManager()

        class PackageCheckResult(val availablePackages: List<Int>, private val notFoundPackages: List<Int>) {
            // True only when both lists are empty.
            fun isEmpty2(): Boolean = availablePackages.isEmpty() && notFoundPackages.isEmpty()
        }

        fun checkPresetPackages(preset: Preset): PackageCheckResult {
            val availablePackages = ArrayList<Int>()
            val notFoundPackages = ArrayList<Int>()
            val availableFilters = AppCore.getOperationsManager().groupIdsByPack(preset.operations)
            for (packId in preset.packageIds) {
                // Ids of zero or below are ignored.
                if (packId <= 0) {
                    continue
                }
                val box: PackItem<*>? = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
                if (box == null) {
                    notFoundPackages.add(packId)
                } else if (!box.isInstalled) {
                    availablePackages.add(packId)
                } else if (!box.isFree) {
                    continue
                } else {
                    // Throws ClassCastException if the pack item is not a PackageDescriptor.
                    val packageDescriptor = box.item as PackageDescriptor
                    val filterIds = availableFilters[packId]
                    // all used files are already present in the installed package
                    if (filterIds != null && filterIds.all { packageDescriptor.fileIds.contains(it) }) {
                        continue
                    }
                    availablePackages.add(packId)
                }
            }
            return PackageCheckResult(availablePackages, notFoundPackages)
        }

        @JvmStatic
        fun getInstance() = default
    }
}
