/*
 * Button modes for add-on rows, each naming itself in logs.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.adapter

enum class PackEventAddOnsOptions(val modeName: String) {
    MODE_SELECT("SELECT"),
    MODE_REMOVE("REMOVE")
}
