/*
 * Resolves a title to display text, with its first character uppercased, preferring a string
 * resource found by name over the literal title.
 */
package com.ixlevia.telmelix.data.config.replace_background.local

import android.content.Context

import com.ixlevia.telmelix.utils.ResourceUtils

import java.io.Serializable

class ObveLioCategoryTitle(
    private val title: String?,
    private val titleIdName: String?
) : Serializable {

    /**
     * -1 means no lookup yet, and any result is kept, so a lookup runs at most once.
     */
    private var titleResId = -1

    fun getText(context: Context): String {
        if (!titleIdName.isNullOrEmpty() && titleResId == -1) {
            titleResId = ResourceUtils.getResourceId(titleIdName, "string")
        }

        return when {
            titleResId > 0 -> context.getString(titleResId).replaceFirstChar { it.uppercaseChar() }
            title != null -> title.replaceFirstChar { it.uppercaseChar() }
            else -> ""
        }
    }
}
