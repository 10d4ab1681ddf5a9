/*
 * Unpacks a zip stream of a pack into a directory and returns Result2.Empty on success or
 * Result2.Failure with the caught exception. Before extraction, an existing directory is either
 * wiped (REPLACE) or has its pack.xml moved to pack_old.xml (MERGE). Each entry is confined to
 * rootPath and streamed to disk, passing through a PackKey for some packs. Afterwards
 * mergeDescriptor combines the new and old pack.xml into one descriptor and always removes
 * pack_old.xml.
 */
package com.ixlevia.telmelix.net

import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.Result2
import com.ixlevia.telmelix.utils.packs.PackInputStream
import com.ixlevia.telmelix.utils.packs.PackKey
import logging.Logger2
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class ZipPackParser(rootPath: String, private val inputStream: InputStream, private val packId: Int) {

    private val oldPackXmlName = "pack_old.xml"
    private val bufferSize = 8192

    /**
     * rootPath is made canonical once, so the containment check in unpack compares it with
     * canonical entry paths. If that fails, the raw path is kept.
     */
    private val rootPath: String = try {
        File(rootPath).canonicalPath
    } catch (e: IOException) {
        rootPath
    }

    /**
     * With an encoder, the file is read through PackInputStream; without one, it is read as plain
     * bytes. The whole text is then split into lines.
     */
    private fun readLines(packXml: File, encoder: PackKey?): List<String> {
        val stream = if (encoder != null) {
            PackInputStream(FileInputStream(packXml), encoder)
        } else {
            FileInputStream(packXml)
        }

        return stream.bufferedReader().use { it.readText().lines() }
    }

    private fun buildMergedPackXml(encoder: PackKey?, newPackXmlFile: File, oldPackXmlFile: File): List<String> {
        Logger2.tree.log("newPackXmlFile.size: %s", newPackXmlFile.length())
        Logger2.tree.log("oldPackXmlFile.size: %s", oldPackXmlFile.length())

        val newContent = readLines(newPackXmlFile, encoder)
        Logger2.tree.log("newContent:\n%s", newContent.joinToString("\n"))
        // The same PackKey reads both files, so it is reset to start the old file from its initial
        // state.
        encoder?.reset()
        val oldContent = readLines(oldPackXmlFile, encoder)
        Logger2.tree.log("oldContent:\n%s", oldContent.joinToString("\n"))

        // sku and simple come only from the first line of the new descriptor, where the pack
        // header is expected. simple falls back to "false" when it is absent.
        val sku = Regex("sku=\"(\\S+)\"").find(newContent.first())?.groups?.get(1)?.value!!
        val simple = Regex("simple=\"(\\S+)\"").find(newContent.first())?.groups?.get(1)?.value ?: "false"
        val originContent = (newContent + oldContent)
        // Header, footer and blank lines are dropped. The rest goes into a set, which keeps
        // first-seen order, new lines before old ones, and removes exact duplicates.
        val uniqValues = originContent.filterNot {
            it.startsWith("<pack") or it.startsWith("</pack") or it.isEmpty()
        }.toSet()
        val sizeRegex = Regex("size=\"(\\d+)\"")
        // The size is the sum over the unique lines. For example, new lines with size="10" and
        // size="20", plus an old line identical to the first, give 30.
        val sum = uniqValues.mapNotNull { sizeRegex.find(it) }.sumOf { it.groups[1]!!.value.toInt() }

        val packagesStartTag = "<pack sku=\"$sku\" simple=\"$simple\" size=\"$sum\" id=\"$packId\">"
        val lines = uniqValues.toMutableList()
        lines.add(0, packagesStartTag) // add pack header
        lines.add("</pack>") // add pack footer
        // Joined with "\r\n", this last element leaves the saved text ending in a blank line.
        lines.add("\r\n") // add end line

        return lines
    }

    private fun mergeDescriptor(file: File) {
        val newPackXml = File(file, "pack.xml")
        val oldPackXml = File(file, oldPackXmlName)

        if (newPackXml.exists() && oldPackXml.exists()) {
            Logger2.tree.log("Merge pack.xml with pack_old.xml")

            val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
            var descriptorEncoder: PackKey? = null
            // A descriptor key is derived from the sku only in the lite build, for packs where
            // updatePackType(…, 8) is false and the sku does not start with "gif"; otherwise both
            // files are read and written without a key.
            if (FeatureFlags.LITE_VERSION && !AppCore.getPackManager<PackItem<*>, Any>().updatePackType(pack.packId, 8)) {
                if (!pack.sku.startsWith("gif")) {
                    Logger2.tree.log("PackageEncoder init with sku %s", pack.sku)
                    val key = NDKBridge().getKey(pack.sku)
                    descriptorEncoder = PackKey(key.toByteArray())
                }
            }

            Logger2.tree.log("descriptorEncoder %s", descriptorEncoder)

            val newLines = buildMergedPackXml(descriptorEncoder, newPackXml, oldPackXml)

            FileOutputStream(newPackXml).use { fos ->
                Logger2.tree.log("Save merged descriptor to %s", newPackXml.absolutePath)

                // The key is reset again so the merged bytes are fed through it from its initial
                // state, the same state used to read each file.
                descriptorEncoder?.reset()
                val unEncodedContent = newLines.joinToString("\r\n")
                Logger2.tree.log("unEncodedContent %s\n", unEncodedContent)

                val bytes = unEncodedContent.toByteArray()
                descriptorEncoder?.update(bytes, 0, bytes.size)
                fos.write(bytes)
            }

            Logger2.tree.log("newPackXml content after save:\n%s", newPackXml.readText())
        }

        // pack_old.xml is deleted whether or not a merge happened, so it never survives an unpack.
        File(file, oldPackXmlName).delete()
    }

    fun unpack(conflictResolveStrategy: ConflictResolveStrategy): Result2 {
        Logger2.tree.log("Unpack to %s. Resolve Strategy: %s", rootPath, conflictResolveStrategy)

        var stream: ZipInputStream? = null
        try {
            val createdFile = File(rootPath)

            if (createdFile.exists()) {
                if (conflictResolveStrategy == ConflictResolveStrategy.REPLACE) {
                    FileIOTools.deleteRecursive(createdFile)
                    Logger2.tree.log("Delete all files from existed directory")
                }
            }

            // For MERGE, any stale pack_old.xml is deleted first so that the rename can take its
            // name; mergeDescriptor later reads the renamed file.
            if (createdFile.exists() && conflictResolveStrategy == ConflictResolveStrategy.MERGE) {
                val packXml = File(createdFile, "pack.xml")
                if (packXml.exists()) {
                    File(createdFile, oldPackXmlName).delete()
                    packXml.renameTo(File(createdFile, oldPackXmlName))

                    Logger2.tree.log("Old pack.xml moved to pack_old.xml")
                }
            }

            stream = ZipInputStream(inputStream)
            val buffer = ByteArray(bufferSize)
            var count: Int

            val packManager = AppCore.getPackManager<PackItem<*>, Any>()
            var encoder: PackKey? = null
            // Here one PackKey built from the pack id covers all entries: type 8 packs and "gif"
            // skus get it. It is never reset between entries, so every chunk of every file goes
            // through it in stream order.
            if (packManager.updatePackType(packId, 8)) {
                encoder = PackKey(packId)
            }
            if (encoder == null && packManager.getPack(packId).sku.startsWith("gif")) {
                encoder = PackKey(packId)
            }

            var zipEntry: ZipEntry?
            while (stream.nextEntry.also { zipEntry = it } != null) {
                val current = File(rootPath, zipEntry!!.name)
                Logger2.tree.log("Unpack %s, is exists: %s", current.absolutePath, current.exists())
                val curCanonical = current.canonicalPath

                // An entry is extracted only if its canonical path equals rootPath or lies under
                // rootPath plus a separator. For example, with rootPath /d/p, the entry "../x"
                // resolves to /d/x and throws; the separator keeps /d/p2 from matching. Any
                // rejected entry aborts the whole unpack.
                if (curCanonical == rootPath || curCanonical.startsWith(rootPath + File.separator)) {
                    // Directory entries create themselves. File entries create their parent, since
                    // zips may omit directory entries.
                    val dir = if (zipEntry!!.isDirectory) current else current.parentFile!!
                    if (!dir.isDirectory && !dir.mkdirs()) throw FileNotFoundException("Failed to create directory: " + dir.absolutePath)
                    if (zipEntry!!.isDirectory) continue

                    var fos: FileOutputStream? = null
                    try {
                        fos = FileOutputStream(current)
                        // Each chunk goes through the encoder before the write, so the whole file
                        // is written through the key.
                        while (stream.read(buffer).also { count = it } != -1) {
                            encoder?.update(buffer, 0, count)
                            fos.write(buffer, 0, count)
                        }
                    } finally {
                        FileIOTools.close(fos)
                    }
                    stream.closeEntry()
                } else {
                    throw SecurityException("Zip Path Traversal Vulnerability")
                }
            }

            // Merging runs only after every entry is extracted, because the new pack.xml comes
            // from the archive.
            mergeDescriptor(createdFile)
            return Result2.Empty
        } catch (e: Exception) {
            if (AppCore.getAppConfig().isDebug) {
                Logger2.logError(e, "ZipPackParser unpack")
            }
            return Result2.Failure(e)
        } finally {
            FileIOTools.close(stream)
        }
    }

    enum class ConflictResolveStrategy {
        REPLACE, MERGE
    }
}
