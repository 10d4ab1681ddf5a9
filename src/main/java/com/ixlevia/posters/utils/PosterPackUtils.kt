/*
 * Finds poster style packs and recognizes specially named files. getStylePack fetches a pack from
 * the app's pack manager, parses its style and asks the native bridge for a key named by that
 * style. The two file checks answer false unless this is the lite version.
 */
package com.ixlevia.posters.utils

import android.net.Uri
import android.text.TextUtils
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PSPackage
import timber.log.Timber

object PosterPackUtils {
    /**
     * The pack id comes from the stored preference, so the result follows whichever style was last
     * saved.
     */
    fun getCurrentStylePack(): PackKey? {
        val styleId = AppCore.getPreferences().getInt("CURRENT_STYLE_ID")
        return getStylePack(styleId)
    }

    /**
     * Returns null after reporting through Timber when the pack manager has no pack for this id.
     * A found pack must be a poster pack, or the cast throws; its style is read from its
     * descriptor.json.
     */
    fun getStylePack(packId: Int): PackKey? {
        val p = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId) ?: run {
            Timber.e(IllegalStateException("p must not be null"), "paclId %s", packId)
            return null
        }
        val style = StyleParser.parseStyle(p as PSPackage)
        // Key bytes come from native code by the style's key name and are wrapped unchanged in a
        // PackKey.
        val pixel = NDKBridge().getKey(style.keyName)

        return PackKey(pixel.toByteArray())
    }

    /**
     * Reads the name and extension from the path; only when the path yields no name does it use
     * the decoded uri. A match needs a "#" prefix, an "_image" ending and a jpg or jpeg extension
     * in any case. A null extension never matches.
     */
    fun isJpegImageFile(pp: PhotoPath): Boolean {
        if (FeatureFlags.LITE_VERSION) {
            var fileName: String = ""
            var fileExt: String? = ""
            if (!TextUtils.isEmpty(pp.path)) {
                fileName = FileIOTools.extractFileName(pp.path)
                fileExt = FileIOTools.extractFileExt(pp.path)
            }
            if (fileName.isEmpty() && !TextUtils.isEmpty(pp.uri)) {
                val path = Uri.decode(pp.uri)
                fileName = FileIOTools.extractFileName(path)
                fileExt = FileIOTools.extractFileExt(path)
            }
            if (fileName.startsWith("#") && fileName.endsWith("_image") && (fileExt.equals(
                    "jpg",
                    ignoreCase = true
                ) || fileExt.equals("jpeg", ignoreCase = true))
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the same name rules as isJpegImageFile but accepts only an mp4 extension.
     */
    fun isMp4ImageFile(pp: PhotoPath): Boolean {
        if (FeatureFlags.LITE_VERSION) {
            var fileName: String = ""
            var fileExt: String? = ""
            if (!TextUtils.isEmpty(pp.path)) {
                fileName = FileIOTools.extractFileName(pp.path)
                fileExt = FileIOTools.extractFileExt(pp.path)
            }
            if (fileName.isEmpty() && !TextUtils.isEmpty(pp.uri)) {
                val path = Uri.decode(pp.uri)
                fileName = FileIOTools.extractFileName(path)
                fileExt = FileIOTools.extractFileExt(path)
            }
            if (fileName.startsWith("#") && fileName.endsWith("_image") && fileExt.equals(
                    "mp4",
                    ignoreCase = true
                )
            ) {
                return true
            }
        }
        return false
    }
}
