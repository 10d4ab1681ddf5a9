/*
 * Abstract base for building pack URLs. Subclasses supply the base URL, the pack and folder URLs
 * and the size folder names. getPackUrl defers to getFolderUrl with an empty folder, and by
 * default that returns an empty string.
 */
package com.ixlevia.telmelix.net

import com.ixlevia.telmelix.data.PackItem

abstract class PackUrlResolver {
    abstract fun resolvePackUrl(pack: PackItem<*>): String
    abstract fun resolveFolderUrl(pack: PackItem<*>, folder: String): String
    abstract fun getSizeFolder(isSmall: Boolean): String

    abstract fun getBaseUrl(): String

    open fun getPackUrl(pack: PackItem<*>): String = getFolderUrl(pack, "")

    open fun getFolderUrl(pack: PackItem<*>, folder: String): String = ""

    @Deprecated("Use resolveFolderUrl(pack, getSizeFolder(true))")
    open fun getSmallPackUrl(pack: PackItem<*>): String = resolveFolderUrl(pack, "small/")

    companion object
}
