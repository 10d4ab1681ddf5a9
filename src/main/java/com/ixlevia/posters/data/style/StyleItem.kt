package com.ixlevia.posters.data.style

import android.os.Parcelable
import java.util.UUID

/**
 * One item of a poster style: a file, text, text list, shape, watermark or background, placed on
 * a page at a layer index. The uuid ties a layer, its history items and its cookies together.
 */
interface StyleItem : Parcelable, Cloneable {
    var layerIndex: Int
    var pageIndex: Int
    var uuid: UUID
    val isTouchable: Boolean

    /**
     * A copy that keeps the uuid, so it still matches the layer it came from.
     */
    public override fun clone(): StyleItem
}
