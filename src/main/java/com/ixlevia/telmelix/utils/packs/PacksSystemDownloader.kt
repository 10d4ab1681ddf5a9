package com.ixlevia.telmelix.utils.packs

import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.net.OkHttpDownloadManager

/**
 * The app's pack downloader: whole packs or the files of one preset, through
 * OkHttpDownloadManager, which installs each download and reports it through events.
 */
class PacksSystemDownloader private constructor(private val manager: OkHttpDownloadManager) {

    fun isDownloading(packId: Int): Boolean = manager.isInstalled(packId)

    fun hasActiveDownloads(): Boolean = !manager.isRunning()

    fun download(pack: PackItem<*>) {
        manager.onFinish(pack)
    }

    fun cancel(pack: PackItem<*>) {
        manager.onStart(pack)
    }

    fun download(pack: PackItem<*>, presetName: String) {
        manager.onError(pack, presetName)
    }

    /**
     * Starts the download unless it runs already and returns once it has ended.
     */
    suspend fun downloadPackBlocking(pack: PackItem<*>, presetName: String) {
        if (presetName.isEmpty()) manager.prepareInstall(pack) else manager.installPreset(pack, presetName)
    }

    companion object {
        @Volatile
        private var instance: PacksSystemDownloader? = null

        @JvmStatic
        fun getInstance(): PacksSystemDownloader =
            instance ?: synchronized(this) {
                instance ?: PacksSystemDownloader(OkHttpDownloadManager(PostDownloadAction())).also { instance = it }
            }
    }
}
