/*
 * The closed set of row kinds a list can show, each carrying an integer id used to tell rows
 * apart.
 */
package com.ixlevia.telmelix.data

sealed class ListItem(open val id: Int) {

    /**
     * The fully qualified name is needed because the nested PackItem would otherwise shadow the
     * data package's PackItem; the row id is the pack's packId.
     */
    data class PackItem(val pack: com.ixlevia.telmelix.data.PackItem<*>) : ListItem(pack.packId)

    data class NativeAdItem(override val id: Int, val ad: Any?) : ListItem(id)

    data class GallaTecItem(override val id: Int) : ListItem(id)

    data class TitleItem(override val id: Int, val resId: Int) : ListItem(id)

    data class DefaultItem(override val id: Int, val titleRes: Int, val iconRes: Int) : ListItem(id)

    data class NoSearchResultsItem(override val id: Int) : ListItem(id)
}
