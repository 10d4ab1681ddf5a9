/*
 * SlidesRepository builds a de-duplicated, shuffled list of preset names from the remote config's
 * editor entries and keeps it in memory after the first non-empty load. preloadData takes the
 * first three of those presets, resolves each Preset locally or through a download request, and
 * starts downloads for packs that getRequiredPackageIds reports as still needed.
 * clearUnusedInstalledSimplePackages runs on a background coroutine and hands installed free packs
 * that the given preset does not list to the pack catalog, logging them as removed. PresetData
 * carries a preset name and its collection title through a Parcel.
 */
package com.ixlevia.telmelix.data.repository

import a4.zJkO.XOOMCcIGxNfewG
import android.os.Parcel
import android.os.Parcelable
import app.serialization.GsonProvider
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.net.Result2
import com.ixlevia.telmelix.utils.AppOperationsManager
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentEditor
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.utils.preset.PresetManager
import com.ixlevia.telmelix.utils.preset.PresetsCategoryLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import logging.Logger2

object SlidesRepository {
    private val categoryLoader = PresetsCategoryLoader(GsonProvider.get())
    /**
     * Filled once by getPresets; an empty load leaves it empty, so the next call loads again.
     */
    private val cachedPresets = mutableListOf<PresetData>()

    suspend fun getPresets(): List<PresetData> {
        if (cachedPresets.isNotEmpty()) {
            // The same mutable list instance is returned on every call, not a copy.
            return cachedPresets
        }
        cachedPresets.addAll(loadPresetData())
        return cachedPresets
    }

    private suspend fun loadPresetData(): List<PresetData> = withContext(Dispatchers.IO) {
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        remoteConfig.tab1.contentList
            .asFlow()
            .filterIsInstance<ConfigTabContentEditor>()
            .filter {
                // Entries with a null sku or the sku "text" are skipped, which is what makes the
                // sku!! in getPresetsFlow hold.
                it.sku != null && it.sku != "text"
            }
            .flatMapConcat { getPresetsFlow(it) }
            .toList()
            .flatten()
            .distinctBy {
                // distinctBy keeps the first occurrence, so a name found in two categories keeps
                // the earlier category's title; the order is shuffled only when the cache is
                // filled.
                it.presetName
            }
            .shuffled()
    }

    // Presets whose names contain "_T_" are left out
    private fun isVisiblePresetName(preset: String): Boolean = !preset.contains("_T_")

    /**
     * Only successful loader results are used. Each visible name gets the category title, or
     * "TelmeLix" when the title is null.
     */
    private suspend fun getPresetsFlow(category: ConfigTabContentEditor) =
        categoryLoader.getPresets(category.sku!!)
            .filterIsInstance<Result2.Success<*>>()
            .map { result ->
                (result.value as List<String>)
                    .filter { isVisiblePresetName(it) }
                    .map { PresetData(it, category.title ?: "TelmeLix") }
            }

    fun clearUnusedInstalledSimplePackages(keepPackagesForPreset: Preset?) {
        GlobalScope.launch(Dispatchers.IO) {
            val installedSimplePacks = AppCore.getPackManager<PackItem<*>, Any>()
                .getAllPacks()
                .filter { it.isInstalled && it.isFree }

            val packagesToDelete = installedSimplePacks.filter {
                // With a null preset, contains yields null and != true is true, so every installed
                // free pack is selected; with packageIds [3, 5] and installed free packs [3, 7],
                // only 7 is selected.
                keepPackagesForPreset?.packageIds?.contains(it.packId) != true
            }

            Logger2.debug("Removing %s simple packages...", packagesToDelete.size)
            TelmeLixPackCatalog.runPackDownloads(packagesToDelete.toList(), true)
            Logger2.debug(" ... done")
        }
    }

    suspend fun preloadData() {
        withContext(Dispatchers.IO) {
            getPresets()
                .take(3)
                .mapNotNull { getPresetByName(it.presetName) }
                .map { getRequiredPackageIds(it) to it.name }
                .filter { it.first.isNotEmpty() }
                .let { collection ->
                    collection.forEach { (packageIds, presetName) ->
                        Logger2.debug(XOOMCcIGxNfewG.SnYYGpCCD, packageIds.size, presetName)
                        packageIds.forEach { packageId -> downloadPresetPack(packageId, presetName) }
                    }
                }
        }
    }

    fun getRequiredPackageIds(preset: Preset): List<Int> = mutableListOf<Int>().apply {
        // Maps each pack id to the ids the preset's operations use from that pack.
        val operationsByPackId = (AppCore.getOperationsManager() as AppOperationsManager).groupIdsByPack(preset.operations)
        preset.packageIds.forEach { packId ->
            val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
            // A pack that is unknown or not installed is always required, and return@forEach skips
            // the file check below.
            if (pack == null || !pack.isInstalled) {
                add(packId)
                return@forEach
            }
            // An installed free pack is still required when it lacks files used by the preset's operations
            if (pack.isFree) {
                val providerIds = (pack.item as PackageDescriptor).fileIds
                val packIds = operationsByPackId[packId]
                // With fileIds [1, 2] and operation ids [1, 3], id 3 is missing, so the pack is
                // added; a pack with no entry in the map is added too. Installed packs that are
                // not free are never added.
                if (packIds == null || !packIds.all { id -> providerIds.contains(id) }) {
                    add(packId)
                }
            }
        }
    }

    private fun downloadPresetPack(packId: Int, presetName: String) {
        // Ids unknown to the pack manager are ignored.
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId) ?: return
        // Skips packs already downloading, so repeated preloads do not start a second download.
        if (!PacksSystemDownloader.getInstance().isDownloading(pack.packId)) {
            Logger2.debug("downloadPresetPack %s for preset %s", packId, presetName)
            PacksSystemDownloader.getInstance().download(pack, presetName)
        }
    }

    private fun getPresetByName(presetName: String): Preset? =
        PresetManager.getInstance().getPreset(presetName) ?: fetchPreset(presetName)

    private fun fetchPreset(presetName: String): Preset? {
        PresetManager.getInstance().requestDownload(presetName)
        // Returns whatever getPreset gives right after the request, which can be null.
        return PresetManager.getInstance().getPreset(presetName)
    }

    data class PresetData(
        val presetName: String,
        val collectionName: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PresetData> {
                override fun createFromParcel(parcel: Parcel): PresetData {
                    // Strings are read in the order writeToParcel writes them, and a null string
                    // fails the !! check.
                    return PresetData(parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<PresetData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(presetName)
            dest.writeString(collectionName)
        }

        override fun describeContents(): Int = 0
    }
}
