/*
 * Reads a video effect package's descriptor.json from the package folder and turns it into a
 * VideoEffectPackageDescriptor through a Gson instance that uses the descriptor's SD adapter. Any
 * failure is logged, and a default "screen" descriptor is returned instead, so callers always get
 * an object.
 */
package com.ixlevia.videoeffects.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.AppLogger
import com.ixlevia.telmelix.utils.packs.PackInputStream
import com.ixlevia.videoeffects.data.VideoEffectPackage
import com.ixlevia.videoeffects.data.VideoEffectPackageDescriptor
import logging.Logger2
import java.io.File
import java.io.FileInputStream

object PackageDescriptorLoader {

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(VideoEffectPackageDescriptor::class.java, VideoEffectPackageDescriptor.Companion.SD())
        .create()

    fun parseDescriptor(pack: VideoEffectPackage): VideoEffectPackageDescriptor {
        var path = pack.path
        // Adds the separator only when it is missing, so both "a/b" and "a/b/" give
        // "a/b/descriptor.json".
        if (!path.endsWith(File.separator)) {
            path += File.separator
        }
        path += "descriptor.json"

        Logger2.log("Parsing video effect package descriptor " + pack.packId + ", path: " + path)
        try {
            FileInputStream(path).use { `is` ->
                val inputData = `is`.readBytes()
                // Outside the full version, the bytes go through PackInputStream.decode first. Its
                // return value is ignored, so Gson parses inputData as that call leaves it.
                if (!AppConstants.FULL_VERSION) {
                    PackInputStream.decode(inputData, pack.packId)
                }
                return gson.fromJson(String(inputData), VideoEffectPackageDescriptor::class.java)
            }
        } catch (e: Exception) {
            Logger2.logException(e)
            Logger2.logError(null, "Parsing video effect package descriptor " + pack.packId + " is failed, " + e)
            // The pack id is set as a property before the exception is reported, so the report
            // carries it.
            AppLogger.setIntProperty("packId", pack.packId)
            AppLogger.logException(e)
        }

        // Fallback descriptor when the file is missing or cannot be parsed
        return VideoEffectPackageDescriptor(0, null, null, "screen", 0, 0, 0)
    }
}
