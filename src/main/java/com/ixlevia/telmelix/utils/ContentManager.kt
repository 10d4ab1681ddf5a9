/*
 * Manages music packs on top of BasePackManager. loadPacks reads the music config, flattens each
 * category's tracks into packs, and copies the stored path and install state from MusicPackageDao.
 * It then caches the pack ids and saves the config. Persistence goes through MusicPackageDao.
 * onPacksLoaded runs the loading path once, guarded by the ready flag. Many base hooks return
 * fixed empty values, so previews, urls, descriptions and typed pack lists are not provided by
 * this manager.
 */
package com.ixlevia.telmelix.utils

import android.content.res.Resources
import android.net.Uri
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MusicPackage
import com.ixlevia.telmelix.utils.config.MusicConfig
import com.ixlevia.telmelix.utils.config.MusicConfigLoader
import com.ixlevia.telmelix.utils.packs.BasePackManager
import logging.Logger2
import java.io.File
import java.util.Vector
import app.db.MusicPackageDao

object ContentManager : BasePackManager<MusicPackage, Any>() {
    override fun getTypeNames(resources: Resources): Array<String> {
        return emptyArray()
    }

    override fun refresh() {

    }

    /**
     * Marks all installed packs as not downloaded and resets their version.
     */
    override fun onReset() {
        // Only installed packs among those that can be installed are reset. The whole batch is
        // saved with one saveAll call.
        val installedPacks = getAllPacks()
            .filter { it.isInstalled }

        val updatedPacks = ArrayList<MusicPackage>(installedPacks.size)
        for (musicPackage in installedPacks) {
            musicPackage.setDownloaded(false)
            musicPackage.setVersion(0)
            updatedPacks.add(musicPackage)
        }
        updatePacks(updatedPacks)
    }

    override fun getPackTitle(id: Int): String {
        return super.getPackTitle(id)
    }

    override fun isPacksFree(): Boolean {
        return false
    }

    override fun isPackDataLoaded(): Boolean {
        return false
    }

    override fun getTypeIds(): IntArray {
        // The content type argument has no effect, because getDependentIds returns the cached
        // packIds for any type.
        return getDependentIds(14)
    }

    override fun getTypeName(type: Int): String {
        return ""
    }

    /**
     * A track is installed as its name plus ".mp3" (see MusicPackInstaller); an unknown id gives
     * an empty name.
     */
    override fun getPackFileName(packId: Int): String {
        val pack = getPack(packId) ?: return ""
        return pack.name + ".mp3"
    }

    /**
     * Tracks are offered when the music config lists them.
     */
    override fun isPackAvailableInStore(id: Int): Boolean {
        return getPack(id) != null
    }

    override fun getPackPreviewNames(packId: Int): Array<String> {
        return emptyArray()
    }

    override fun getDependentIds(contentType: Int): IntArray {
        // Returns the ids cached by the last successful loadPacks, or an empty array before that.
        return packIds
    }

    override fun createPackWithVersion(id: Int, url: String, sku: String, contentType: Int): MusicPackage {
        // New packs always start at version 0. url and sku are not stored here.
        val pack = MusicPackage(id, 0)
        pack.contentType = contentType
        return pack
    }

    override fun createPack(id: Int, url: String, sku: String): MusicPackage {
        // Packs created without an explicit type get content type 20.
        return createPackWithVersion(id, url, sku, 20)
    }

    override fun addPack(pack: MusicPackage) {
        super.addPack(pack)
        // Also records the id in addedPackIds after the base class has added the pack.
        activeIds.add(pack.packId)
    }

    override fun onLoaded() {
        loadPacks()
        notifyListeners()
    }

    /**
     * The config is saved on every call, but compareAndSet lets only the first call switch the
     * ready flag and run onLoaded. Later calls do not reload.
     */
    override fun onPacksLoaded(packList: List<MusicPackage>) {
        updatePacks(packList)
        if (ready.compareAndSet(false, true)) {
            onLoaded()
        }
    }

    override fun onPacksRemoved(newPackList: List<MusicPackage>) {
        updatePacks(newPackList)
        val isFree = isPacksFree()

        for (pack in newPackList) {
            // isPacksFree always returns false here, so this loop leaves every pack unlocked.
            pack.isLocked = isFree && pack.isLocked
        }
    }

    fun getPackUrl(packId: Int): String {
        return ""
    }

    override fun getPackDescription(packId: Int): String {
        return ""
    }

    /**
     * Returns false when the pack is unknown. It also returns false when any check on the pack
     * directory or its file fails; in that case the pack is marked not downloaded, and the failure
     * is logged with the data dir, a stored preference value and the installed state.
     */
    fun isPackAvailableToUse(packId: Int): Boolean {
        if (AppCore.isDebugEnabled()) Logger2.logDebug("::::isPackAvailableToUse...")

        val pack: MusicPackage? = getPack(packId) as MusicPackage?
        if (pack == null) {
            Logger2.logError(NullPointerException("Pack doesn't exists"),
                "::::Pack doesn't exists: packId %s", packId)
            return false
        }

        try {
            // Packs without a stored path are looked up under the data directory, in a folder
            // named after the sku.
            val packPath = if (!pack.url.isNullOrEmpty())
                pack.url
            else
                "${FileIOTools.getDataDirSafe(AppCore.getAppContext())}/${pack.sku}"

            val packDir = File(packPath)
            if (!packDir.exists()) {
                Logger2.logDebug("pack_dir %s", packPath)
                throw Exception("Pack dir doesn't exists")
            }

            if (!packDir.canRead()) throw Exception("Can't read from pack directory")

            val fileName = getPackFileName(packId)
            val file = File(packPath, fileName)
            if (!file.exists()) throw Exception("Pack file doesn't exits")
            if (!file.canRead()) throw Exception("Can't read pack file")
        } catch (e: Exception) {
            Logger2.logError(e, "data_dir %s, save_on_sdcard %s, packId %s, installed %s",
                FileIOTools.getDataDirSafe(AppCore.getAppContext()),
                AppCore.getPreferences().getBoolean("SAVE_ON_SDCARD2"),
                packId, pack.isInstalled)
            pack.setDownloaded(false)
            return false
        }

        if (AppCore.isDebugEnabled()) Logger2.logDebug("::::YES")
        return true
    }

    override fun updatePacks(packList: List<MusicPackage>) {
        MusicPackageDao.insertAll(packList)
    }

    override fun updatePackType(packId: Int, contentType: Int): Boolean {
        // Returns true only if packId is among the ids the base manager lists for contentType. The
        // stored pack is not changed.
        val packList = getPackIds(contentType)
        for (id in packList) {
            if (id == packId) {
                return true
            }
        }
        return false
    }

    override fun savePack(pack: MusicPackage) {
        MusicPackageDao.insert(pack)
    }

    override fun getPackPreviewUri(packId: Int): Uri {
        // An unknown id gives Uri.EMPTY instead of null. A known pack's url comes from the
        // operations manager.
        val pack: MusicPackage? = getPack(packId) as MusicPackage?
        return if (pack == null) {
            Uri.EMPTY
        } else Uri.parse(AppCore.getApiClient().getPackUrl(pack))
    }

    override fun getPackIdsWithFlag(ids: IntArray, filterLocked: Boolean): Vector<Int> {
        return Vector()
    }

    override fun loadPacks(type: Int): List<MusicPackage> {
        return ArrayList()
    }

    /**
     * Any exception while loading or saving is logged and swallowed. In that case packIds keeps
     * its previous value.
     */
    fun loadPacks() {
        try {
            val config = MusicConfigLoader.getConfig(false) as MusicConfig
            val packList = flattenPacks(config)
            for (pack in packList) {
                // take the stored path and install state for known packs
                if (MusicPackageDao.exists(pack.packId)) {
                    val storedPack = MusicPackageDao.load(pack.packId)
                    if (storedPack != null) {
                        pack.setPath(storedPack.url)
                        pack.setDownloaded(storedPack.isInstalled)
                    }
                }
            }
            // The ids keep the config's category and track order.
            packIds = packList.map { pack ->
                pack.packId
            }.toIntArray()
            updatePacks(packList)
        } catch (e: Exception) {
            Logger2.logError(e)
        }
    }

    /**
     * Flattens every category's tracks into one list, in category order.
     */
    private fun flattenPacks(config: MusicConfig): List<MusicPackage> {
        return config
            .categories
            .flatMap { (it.tracks as Iterable<MusicPackage>) }
            .toList()
    }

    /**
     * Filled by loadPacks and returned by getDependentIds and getPackIds. Starts empty.
     */
    private var packIds = IntArray(0)
}
