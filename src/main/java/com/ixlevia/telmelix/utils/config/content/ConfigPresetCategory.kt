/*
 * Holds one preset category read from JSON by Gson and turns it into a display title. A literal
 * title wins; otherwise the string resource named by titleIdName is looked up once and its id
 * cached in titleResId. Equality, hashing and toString use title, titleIdName and sku, never the
 * cached id.
 */
package com.ixlevia.telmelix.utils.config.content

import android.content.Context

import com.ixlevia.telmelix.utils.ResourceUtils

import com.google.gson.annotations.SerializedName as KeyAlias

class ConfigPresetCategory {
    @KeyAlias("title")
    private var title: String? = null
    @KeyAlias("titleIdName")
    private var titleIdName: String? = null
    @KeyAlias("sku")
    var sku: String? = null
        private set
    // Cached string resource id resolved from titleIdName
    private var titleResId: Int? = null

    /**
     * An empty title counts as missing, so titleIdName is tried next, and null comes back when
     * neither gives a usable title.
     */
    fun getLocalizedTitle(context: Context): String? {
        if (!title.isNullOrEmpty()) {
            return title
        }

        if (!titleIdName.isNullOrEmpty()) {
            if (titleResId == null) {
                titleResId = ResourceUtils.getResourceId(titleIdName, "string")
            }
            // An id of zero or less means no matching resource, so the call falls through to
            // return null.
            titleResId?.let { if (it > 0) return context.getString(it) }
        }

        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ConfigPresetCategory) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (titleIdName != other.titleIdName) {
            return false
        }
        if (sku != other.sku) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the three fields as (title*31 + titleIdName)*31 + sku, with 0 for each null,
        // matching the fields equals compares.
        var result = title?.hashCode() ?: 0
        result = result * 31 + (titleIdName?.hashCode() ?: 0)
        return result * 31 + (sku?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "ConfigPresetCategory(title=$title, titleIdName=$titleIdName, sku=$sku)"
    }
}
