package com.ixlevia.telmelix.utils

import android.content.res.Resources
import android.widget.TextView
import androidx.annotation.StringRes
import com.ixlevia.telmelix.core.AppCore

/**
 * Small string helpers: the last segment of a folder path (a project's or the save folder's name)
 * and menu labels read from the app's strings.
 */
object StringUtils {
    /** "/storage/Photo Studio Projects/Trip" gives "Trip"; a trailing slash is ignored. */
    @JvmStatic
    fun lastSegmentPath(path: String): String = path.trimEnd('/').substringAfterLast('/')

    /** The app's string [textRes], or what [fallback] gives when the app holds no such string. */
    @JvmStatic
    fun getStringOrDefault(@StringRes textRes: Int, fallback: () -> String): String =
        try {
            AppCore.getAppContext().getString(textRes)
        } catch (e: Resources.NotFoundException) {
            fallback()
        }

    /** The string [textRes] as the view's own context resolves it. */
    @JvmStatic
    fun getString(view: TextView, @StringRes textRes: Int): String = view.context.getString(textRes)
}
