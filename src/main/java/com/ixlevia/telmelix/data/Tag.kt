/*
 * Gson model of a tag listing the pack ids it covers; alterNames may be absent and the display
 * name is always name.
 */
package com.ixlevia.telmelix.data

import com.google.gson.annotations.SerializedName

data class Tag(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("packs") val packs: List<Int>,
    @SerializedName("alter_names") val alterNames: List<String>?
) {
    fun getDisplayName(): String {
        return name
    }
}
