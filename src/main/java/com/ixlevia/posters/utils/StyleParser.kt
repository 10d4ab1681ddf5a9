/*
 * Parses a pack's descriptor.json into a Style, filling in each file's path, page index, file type
 * and default layer index, and sizing pages that have no dimensions. parseStyle finds and opens
 * the descriptor, decodes it with Gson, then walks the style-level files and then each page's
 * files, texts and watermark. The shared canvasWidth and canvasHeight are reset to 1080 per call
 * and overwritten by readMediaSize from a page's layer-1 media, so readMediaSize must run on a
 * page's files before that page's size is filled in. A final pass puts watermarks marked with
 * Int.MAX_VALUE just above the topmost image layer. Failures are logged and returned as a Style
 * whose error holds the exception text.
 */
package com.ixlevia.posters.utils

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PSPackage
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.packs.PackInputStream
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import logging.Logger2
import androidx.documentfile.provider.DocumentFile
import svg.MaskLoader
import paths.PathResolver
import java.io.File
import java.io.InputStream

object StyleParser {
    /**
     * Fallback page size, overwritten by readMediaSize and copied into any page whose width or
     * height is 0; the values carry over from page to page within a parse, so a page without its
     * own measured layer-1 media takes the previous measured size.
     */
    private var canvasWidth = 1080
    private var canvasHeight = 1080

    /**
     * Orders files by ascending layerIndex, so the last element of a sorted list is the topmost
     * layer.
     */
    object LayerIndexComparator : Comparator<StyleFile> {
        override fun compare(o1: StyleFile, o2: StyleFile): Int {
            return compareValues(o1.layerIndex, o2.layerIndex)
        }
    }

    /**
     * Measures the media of a page's layer-1 file into canvasWidth and canvasHeight; it does
     * nothing for style-level files (page is null), for other layers, or when the page already has
     * a width.
     */
    private fun <P: PSPackage> readMediaSize(file: StyleFile, page: StylePage?, pack: P) {
        if (file.layerIndex == 1 && page != null && page.width == 0) {
            // Raster images and mp4 take this branch; an svg name or any mask name sends the file
            // to the vector branch, which reads the mask file when one is set.
            if (!file.name.endsWith(".svg") && file.maskName.isEmpty()) {

                if (file.name.endsWith(".mp4")) {
                    // get size from retriever
                    val photoPath = PhotoPath.create(file.path + file.name, "")

                    // A PackKey is built only for mp4 files that PosterPackUtils reports as image
                    // files in the ads build; otherwise the retriever opens the file without a
                    // key.
                    val key = if (PosterPackUtils.isMp4ImageFile(photoPath) && FeatureFlags.ADS_VERSION) {
                        PackKey(NDKBridge().getKey(pack.packId).toByteArray())
                    } else {
                        null
                    }
                    PhotoSizeUtils.createRetriever(photoPath, key)?.let { retriever ->
                        try {
                        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                        canvasWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
                        canvasHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()

                        // The clip is set to play in full, from 0 to the retriever's duration in
                        // milliseconds.
                        file.videoStart = 0
                        file.videoEnd = duration.toLong()
                        } finally {
                            retriever.release()
                        }
                    }
                } else {
                    val path = file.path + file.name
                    // The file's uri is used only when it has no name, so a named file is always
                    // opened by path.
                    val uri = if (file.name.isEmpty()) file.uri else ""
                    FileIOTools.openStream(AppCore.getAppContext(), path, uri)?.use { input ->
                        val options = BitmapFactory.Options()
                        // Bounds-only decoding reads the dimensions without allocating pixels; if
                        // decoding fails, BitmapFactory leaves outWidth and outHeight at -1 and
                        // those become the canvas size.
                        options.inJustDecodeBounds = true
                        // Outside the full version, jpg files are read through a PackInputStream
                        // keyed by the pack id instead of directly.
                        val imageInput = if (!FeatureFlags.FULL_VERSION && file.name.endsWith("jpg")) PackInputStream(input, PackKey(pack.packId)) else input
                        BitmapFactory.decodeStream(imageInput, null, options)

                        canvasWidth = options.outWidth
                        canvasHeight = options.outHeight
                    }
                }
            } else {
                // get size from svg file
                val name = (if (file.maskName.length > 0) file.maskName else file.name)
                val context = AppCore.getAppContext()
                val svg = MaskLoader.load(context, file.path + name)
                // If the vector file cannot be loaded, the canvas size is left unchanged.
                if(svg != null) {
                    canvasWidth = svg.bounds.width().toInt()
                    canvasHeight = svg.bounds.height().toInt()
                }
            }
        }
    }

    /**
     * Returns the parsed Style; when no descriptor stream can be opened it returns the empty Style
     * built here with no error, and on any exception it returns that empty Style with error set to
     * the exception text.
     */
    fun <P: PSPackage> parseStyle(pack: P): Style {
        val style = Style(ArrayList(), 1)

        var jsonText = ""
        var path = ""
        var jsonFile: DocumentFile? = null
        var json: InputStream? = null
        try {
            // When the pack manager does not report the pack as an asset pack, files are read from
            // the android_asset tree under assetPath; otherwise from the pack's folder with a
            // trailing separator added if missing. Every file and text path below is built by
            // appending to this prefix.
            val packPath = AppCore.getPackManager<PackItem<*>, Any>().getPackPath(pack.packId) ?: ""
            path = if (!AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(pack.packId)) {
                "file:///android_asset/" + pack.url + File.separator
            } else {
                if (packPath.endsWith(File.separator)) packPath else packPath + File.separator
            }
            Logger2.d("::::Parse pack style, path: $path")

            val context = AppCore.getAppContext()
            // Paths containing the app's package name are opened directly; any other location is
            // looked up through PathResolver, and its descriptor.json child is opened through the
            // content resolver. If either lookup fails, json stays null.
            if (path.contains(context.packageName)) {
                json = FileIOTools.openStream(context, "${path}descriptor.json", "")
            } else {
                val dir = PathResolver.resolve(path.removeSuffix(File.separator))
                jsonFile = dir?.findFile("descriptor.json")

                json =
                    jsonFile?.uri?.let { context.contentResolver.openInputStream(it) }
            }
            // Reset here so sizes measured in a previous parse do not carry into this one.
            canvasWidth = 1080
            canvasHeight = 1080
        } catch (ex: Exception) {
            Logger2.e(ex, "::::Error in style parser (styleID:${pack.packId}, path:${path}, json:$jsonText)")
            style.error = ex.toString()
            return style
        }

        try {
            if (json != null) {
                // This local shadows the outer empty style; the catch below still sets the error
                // on the outer one.
                var style: Style

                json.use { inputStream ->
                    val bytes = inputStream.readBytes()
                    // Outside the full version, decode is applied to the raw bytes
                    // before they are turned into text.
                    if (!FeatureFlags.FULL_VERSION) {
                        Logger2.d("::::decode descriptor")
                        PackInputStream.decode(bytes, pack.packId)
                    }
                    // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                    jsonText = String(bytes)

                    // A null Gson result, as for an empty descriptor, is turned into an exception
                    // so it ends in the error path instead of yielding a null style.
                    style =
                        AnimationJsonHelper.getGson().fromJson(jsonText, Style::class.java) ?: throw NullPointerException(
                            "Decoded style is null"
                        )
                }

                // Unlayered files that reference a uri get sequential indexes starting at
                // Int.MAX_VALUE / 2 (1073741823), one counter shared by style-level and page
                // files, so they keep descriptor order above texts auto-indexed from Int.MAX_VALUE
                // / 4.
                var layerIndex = Int.MAX_VALUE / 2

                style.files?.let {
                    for (file in it) {
                        if (file.path.isEmpty()) file.path = path
                        // Style-level files belong to no page, marked with -1; their readMediaSize
                        // call passes a null page and so measures nothing.
                        file.pageIndex = -1
                        file.parseFileType()
                        if (file.layerIndex == 0 && file.uri.isNotEmpty()) {
                            file.layerIndex = layerIndex++
                        }
                        readMediaSize(file, null, pack)
                    }
                }

                val pages = style.pages
                for ((index, page) in pages.withIndex()) {
                    for (file in page.files) {
                        // Page files default to a subdirectory named after the page id.
                        if (file.path.isEmpty()) file.path = path + page.id + File.separator
                        file.pageIndex = index
                        file.parseFileType()
                        if (file.layerIndex == 0 && file.uri.isNotEmpty()) {
                            file.layerIndex = layerIndex++
                        }
                        // Runs before the size check at the end of this loop, so a page's own
                        // layer-1 media decides its size.
                        readMediaSize(file, page, pack)
                    }
                    // fix new lines in text
                    page.strings?.let {
                        for ((i, text) in it.withIndex()) {
                            // Turns the two-character sequence backslash-n in descriptor text into
                            // a real line break.
                            text.text = text.text.replace("\\n", "\n")
                            text.path = path
                            text.pageIndex = index
                            if (text.layerIndex == 0) {
                                // Unlayered texts get Int.MAX_VALUE / 4 + i, for example 536870911
                                // for the first text and 536870912 for the second, below the
                                // auto-indexed uri files.
                                text.layerIndex = Int.MAX_VALUE / 4 + i
                            }
                        }
                    }

                    page.watermark?.let {
                        if (it.logo.isNotEmpty()) {
                            it.logo = path + page.id + File.separator
                        }
                    }
                    // Both dimensions are replaced together, even when only one is 0, with the
                    // last size measured in this parse or the 1080 default.
                    if (page.width == 0 || page.height == 0) {
                        page.width = canvasWidth
                        page.height = canvasHeight
                    }
                }

                // set default watermarks layer index
                for (page in pages) {
                    // Int.MAX_VALUE marks a watermark to be placed over the photos; it is moved to
                    // just above the topmost masked photo or fill layer. Pages with no such layer
                    // keep Int.MAX_VALUE.
                    if (page.watermark?.layerIndex == Int.MAX_VALUE) {
                        // if watermark at last - put it over photos
                        if (page.files.size > 1)
                            // Sorting is needed so lastOrNull below finds the image layer with the
                            // highest index.
                            page.files.sortWith(LayerIndexComparator)

                        // find the topmost masked photo or fill layer
                        val lastImageLayer = page.files.lastOrNull { it.type == FileType.MASKED_PHOTO || it.type == FileType.FILL }?.layerIndex
                        lastImageLayer?.let { watermarkLayer ->
                            val takenWithNewLayer = page.files.firstOrNull { it.layerIndex == watermarkLayer + 1 }
                            // Example: images at layers 2 and 5 and a file at 6 give a watermark
                            // layer of 6; every file at 6 or above moves up by one, so that file
                            // becomes 7 and the watermark takes 6.
                            if (takenWithNewLayer != null) {
                                // move up from index+1 all layer above
                                val filesToIncrease = page.files.filter { it.layerIndex >= watermarkLayer + 1 }
                                for (file in filesToIncrease) file.layerIndex++
                            }
                            page.watermark!!.layerIndex = watermarkLayer + 1
                        }
                    }
                }
                return style

            } else {
                // No descriptor stream could be opened: the empty style is returned without an
                // error.
                return style
            }

        } catch (ex: Exception) {
            Logger2.e(ex, "::::Error in style parser (styleID:${pack.packId}, path:${path}, json:$jsonText)")
            style.error = ex.toString()
            return style
        }
    }
}
