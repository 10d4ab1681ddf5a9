package com.ixlevia.posters.utils

import com.ixlevia.posters.data.PostersPackage
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import com.ixlevia.telmelix.utils.packs.PackageInfo2
import java.io.File

/**
 * What an installed poster pack holds, read from its folder: a poster pack has a descriptor.json
 * beside its files instead of a pack.xml. A pack that is not installed, or has no descriptor.json,
 * gives a descriptor that is not valid and not ready.
 */
object PosterPackMapper {

    fun toPackageInfo(pack: PostersPackage): PackageInfo2 {
        val descriptor = PackageDescriptor()
        if (!pack.isInstalled) return descriptor
        val path = AppCore.getPackManager<PackItem<*>, Any>().getPackPath(pack.packId) ?: return descriptor
        val files = File(path).listFiles()?.filter { it.isFile } ?: return descriptor
        if (files.none { it.name == "descriptor.json" }) return descriptor

        val ids = IntArray(files.size) { it }
        descriptor.ids = ids
        descriptor.itemIds = ids
        descriptor.textureIds = ids
        descriptor.filterIds = ids
        descriptor.fileIds = ids
        descriptor.contentIds = ids
        descriptor.fileNames = files.map { it.name }.toTypedArray()
        descriptor.size = files.sumOf { it.length() }.toInt()
        descriptor.ready = true
        return descriptor
    }
}
