package com.ixlevia.telmelix.utils.config

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PSPackage
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FeatureFlags
import java.util.Locale

/**
 * Loads the packs config (store categories and their order) from the downloaded copy or the
 * bundled asset, and downloads it again on request. The language it was loaded for is kept in
 * LAST_PACKS_CONFIG_LOCALE, which the tags config follows. Its "packs" are the store list and its
 * "new_pack_ids" the new packs: each load and each download hands them to the pack catalog.
 */
class PacksConfigLoader : BaseConfigLoader<ConfigSnapshot>(
    GsonBuilder().registerTypeAdapter(PSPackage::class.java, PSPackage.DeSerializer()).create()
) {
    private val packsUpdated = MutableLiveData<Boolean>()

    /** True each time the pack catalog has been handed the config's packs, at each load and download, so the what's-new list shows them. */
    fun getPacksUpdated(): LiveData<Boolean> = packsUpdated

    override fun getConfigFileName(): String = "packs_config.json"

    override fun getConfigUrl(): String = Uri.parse(AppCore.getAppContext().getString(R.string.remote_config_url))
        .buildUpon()
        .appendPath(if (FeatureFlags.FULL_VERSION) "telmelix" else "telmelix_test")
        .appendPath("packs.php")
        .appendQueryParameter("locale", AppCore.getPreferences().getString("LAST_PACKS_CONFIG_LOCALE"))
        .toString()

    override fun createConfig(json: JsonObject): ConfigSnapshot = ConfigSnapshot(gson, json)

    override fun onDownloadFinished() {
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_PACKS_CONFIG", System.currentTimeMillis())
        handPacksToCatalog()
    }

    override fun onLoadFallback() = handPacksToCatalog()

    /** The packs, and the ids of the new ones (the what's-new list), go to the pack catalog. */
    private fun handPacksToCatalog() {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        packManager.onPacksLoaded(config.getPacks())
        packManager.addOrderedIds(config.getNewPackIds())
        packsUpdated.postValue(true)
    }

    /**
     * Reads the local config for the current language; [callback] runs on the main thread when
     * it is read.
     */
    @JvmOverloads
    fun load(callback: ConfigCallbacks.Callback? = null) {
        AppCore.getPreferences().putString("LAST_PACKS_CONFIG_LOCALE", Locale.getDefault().language.ifEmpty { "en" })
        loadConfig(false, callback)
    }

    /**
     * Keeps the packs that a push announced, and their ids as the newest, in the config and in its
     * saved copy, so they stay known until the next download replaces them.
     */
    fun setPacks(packs: List<PSPackage>, packIds: List<Int>) {
        val updated = config.source.deepCopy()
        updated.add("packs", gson.toJsonTree(packs))
        updated.add("new_pack_ids", gson.toJsonTree(packIds))
        config.setFrom(updated)
        saveConfigToFile(config)
    }

    /** Forgets the downloaded copy and the config read, so the next load starts afresh. */
    fun reset() {
        clearDownloadedConfig()
        config.setFrom(JsonObject())
    }
}
