package com.ixlevia.videoeffects.data

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PSPackage
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.packs.PackageInfo2
import com.ixlevia.videoeffects.utils.PackageDescriptorLoader
import java.io.File

/**
 * A video effect pack: its folder holds descriptor.json, the effect's video and a still of it.
 * The id fills both names, as for poster packs.
 */
class VideoEffectPackage(id: Int) : PSPackage(id, "video_effect_$id", "video_effect_$id", 0) {

    private var cachedDescriptor: VideoEffectPackageDescriptor? = null

    init {
        // The video effects' content type, which the catalog's titles and descriptions read.
        contentType = 21
    }

    /** The pack's folder. */
    val path: String
        get() = AppCore.getPackManager<PackItem<*>, Any>().getPackPath(packId) ?: ""

    /** The effect's video in the pack folder. */
    val sourcePath: String
        get() = File(path, descriptor?.file ?: "").path

    /** The still of the effect in the pack folder. */
    val filePath: String
        get() = File(path, descriptor?.preview ?: "").path

    val descriptor: VideoEffectPackageDescriptor?
        get() {
            if (cachedDescriptor == null && isInstalled) {
                cachedDescriptor = PackageDescriptorLoader.parseDescriptor(this)
            }
            return cachedDescriptor
        }

    override fun refresh() {
        cachedDescriptor = if (isInstalled) PackageDescriptorLoader.parseDescriptor(this) else null
    }

    override fun getItem(): PackageInfo2 = descriptor ?: PackageDescriptorLoader.parseDescriptor(this)
}
