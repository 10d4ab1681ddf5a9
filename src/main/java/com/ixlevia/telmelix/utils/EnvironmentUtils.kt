package com.ixlevia.telmelix.utils

import android.content.Context
import android.os.Build
import android.os.Environment

/**
 * A description of where the app keeps its files, for error reports.
 */
object EnvironmentUtils {
    @JvmStatic
    fun getInfo(context: Context): String {
        val filesDir = context.filesDir
        return "sdk ${Build.VERSION.SDK_INT}, files ${filesDir.absolutePath} writable ${filesDir.canWrite()}, " +
            "external storage ${Environment.getExternalStorageState()}"
    }
}
