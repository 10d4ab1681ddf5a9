/*
 * Represents a poster package whose id fills both name strings, and caches the `PackageInfo2`
 * built by `PosterPackMapper`. `refresh` rebuilds it at once, `resetCache` defers the rebuild to
 * the next `getItem`.
 */
package com.ixlevia.posters.data

import com.ixlevia.telmelix.data.PSPackage
import com.ixlevia.telmelix.utils.packs.PackageInfo2
import com.ixlevia.posters.utils.PosterPackMapper

class PostersPackage(id: Int) : PSPackage(id, "biz_style_v9_$id", "biz_style_v9_$id", 0) {

    private var cachedPack: PackageInfo2? = null

    override fun refresh() {
        cachedPack = PosterPackMapper.toPackageInfo(this)
    }

    override fun getItem(): PackageInfo2 {
        if (null == cachedPack) {
            cachedPack = PosterPackMapper.toPackageInfo(this)
        }
        return cachedPack!!
    }

    fun resetCache() {
        cachedPack = null
    }

    companion object
}
