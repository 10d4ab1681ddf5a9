/*
 * Logs a failure to open a sticker as an error. The log records the sticker cookies' file path,
 * uri (empty when null), id and image flag, together with a stored preference value and the app's
 * data directory.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SvgCookies
import logging.Logger2

object StickerLogger {
    @JvmStatic
    fun logSaveOnSdCardError(cookies: SvgCookies) {
        Logger2.logError(
            NullPointerException("Can't open sticker"),
            "save_on_sd_card %s, filePath %s, uri %s, dataDir %s, id %s, isImage %s",
            AppCore.getPreferences().getString("SAVE_ON_SDCARD2"),
            cookies.filePath, cookies.uri?.toString() ?: "",
            FileIOTools.getDataDir(AppCore.getAppContext()),
            cookies.id,
            cookies.isImage
        )
    }
}
