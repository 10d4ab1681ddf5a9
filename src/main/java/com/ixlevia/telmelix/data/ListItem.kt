package com.ixlevia.telmelix.data

sealed class ListItem(open val id: Int) {

    /**
     * Takes its id from the pack's packId rather than a separate id.
     */
    data class Pack(val pack: com.ixlevia.telmelix.data.PackItem<*>) : ListItem(pack.packId)

    data class NativeAd(override val id: Int, val ad: Any?) : ListItem(id)

    data class GallaTec(override val id: Int) : ListItem(id)

    data class Title(override val id: Int, val resId: Int) : ListItem(id)

    data class Default(override val id: Int, val titleRes: Int, val iconRes: Int) : ListItem(id)

    data class NoSearchResults(override val id: Int) : ListItem(id)
}
