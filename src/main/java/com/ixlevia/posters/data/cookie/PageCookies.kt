/*
 * Groups a page's layer cookies with its id and size into a value that is compared and hashed on
 * all four fields; id, width and height default to 0.
 */
package com.ixlevia.posters.data.cookie


class PageCookies (
    val layerCookies: List<LayerCookie>,
    private val pageId: Int = 0,
    private val pageWidth: Int = 0,
    private val pageHeight: Int = 0,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageCookies) return false

        // List equality is element by element and depends on order, so it relies on each
        // LayerCookie's own equals.
        if (layerCookies != other.layerCookies) return false
        if (pageId != other.pageId) return false
        if (pageWidth != other.pageWidth) return false
        if (pageHeight != other.pageHeight) return false

        return true
    }

    override fun hashCode(): Int {
        var result = layerCookies.hashCode()
        result = 31 * result + pageId
        result = 31 * result + pageWidth
        result = 31 * result + pageHeight

        return result
    }

    override fun toString(): String {
        return "PageCookies(layerCookies=$layerCookies, pageId=$pageId, pageWidth=$pageWidth, pageHeight=$pageHeight)"
    }
}
