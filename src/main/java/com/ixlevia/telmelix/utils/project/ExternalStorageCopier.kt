/*
 * Copies a local directory or a document tree into a storage node, and recurses into
 * subdirectories. Each file becomes a new octet-stream document in the destination and is filled
 * by streaming its bytes. Each directory first gets a child node, which then receives that
 * directory's contents. A file whose target cannot be created is skipped, and the caller is not
 * told.
 */
package com.ixlevia.telmelix.utils.project

import android.net.Uri
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import logging.Logger2
import storage.StorageFileNode
import documents.DocumentFiles
import java.io.File
import java.io.FileInputStream

object ExternalStorageCopier {
    /**
     * The new document takes the source's display name. If the name or the new document is null,
     * nothing is copied. If an input or output stream cannot be opened, the created document is
     * left without content.
     */
    private fun copyUriToExternalStorage(uri: Uri, destinationNode: StorageFileNode) {
        val resolver = AppCore.getAppContext().contentResolver
        val fileName = FileUtils.getDisplayName(uri) ?: return
        val newUri = DocumentFiles.createFile(
            destinationNode,
            "application/octet-stream",
            fileName
        ) ?: return

        resolver.openInputStream(uri)
            ?.use { input ->
                resolver.openOutputStream(newUri.uri)
                    ?.use { output ->
                        FileIOTools.copy(input, output)
                    }
            }
    }

    private fun copyFileToExternalStorage(sourceFile: File, destinationNode: StorageFileNode) {
        val newFileName = sourceFile.name
        val newFileUri = DocumentFiles.createFile(
            destinationNode,
            "application/octet-stream",
            newFileName
        )

        // This log runs before the null check, so a failed create is still logged, with a null
        // name and uri.
        Logger2.logDebug("copyFileToExternalStorage " +
                "sourceFile: $sourceFile, " +
                "destinationFile: ${newFileUri?.name}, " +
                "uri: ${newFileUri?.uri}")
        newFileUri ?: return
        val resolver = AppCore.getAppContext().contentResolver
        FileInputStream(sourceFile).use { inputFile ->
            resolver.openOutputStream(newFileUri.uri)?.use { ous ->
                FileIOTools.copy(inputFile, ous)
            }
        }
    }

    fun copyDirectory(sourceDir: File, destinationDir: StorageFileNode) {
        if (!sourceDir.exists() || !sourceDir.isDirectory) {
            return
        }

        // listFiles returns null on an I/O error, and then nothing is copied. Entries that are
        // neither a file nor a directory are skipped.
        val files = sourceDir.listFiles()

        files?.let {
            for (file in it) {
                Logger2.logDebug("copyFilesToExternalStorage file: $file")
                Logger2.logDebug("copyFilesToExternalStorage destinationDir: ${destinationDir.name}, uri: ${destinationDir.uri}")
                Logger2.logDebug("copyFilesToExternalStorage file: $file, exists: ${file.exists()}")

                if (file.isFile) {
                    copyFileToExternalStorage(file, destinationDir)
                } else if (file.isDirectory) {
                    val newDirName = file.name ?: "newDir"
                    // If createDirectory returns null, this line throws and ends the whole walk.
                    // Copies already made stay in place.
                    val newDestinationNode = DocumentFiles.createDirectory(destinationDir, newDirName)!!
                    copyDirectory(file, destinationDir = newDestinationNode)
                }
            }
        }
    }

    fun copyDocumentTree(sourceDir: StorageFileNode, destinationDir: StorageFileNode) {
        // This is the same walk as copyDirectory, but over storage nodes, so files are copied by
        // uri. A directory node without a name is recreated as newDir.
        for (node in sourceDir.listChildren()) {
            when {
                node.isFile() -> {
                    copyUriToExternalStorage(node.uri, destinationDir)
                }
                node.isDirectory() -> {
                    val newDirName = node.name ?: "newDir"
                    val newDestinationNode = DocumentFiles.createDirectory(destinationDir, newDirName)!!
                    copyDocumentTree(node, newDestinationNode)
                }
            }
        }
    }
}
