/*
 * Reads gallery images and MP4 videos from MediaStore and from a Storage Access Framework tree,
 * and turns cursor rows into Album, GalleryPhoto and GalleryVideo objects. getAlbums runs
 * queryImages over the image collection and lets createAlbum produce one Album per distinct parent
 * directory. loadFolderPhotos and allGalleryFiles go through queryFolderMedia, which filters the
 * Files collection by mime type and optionally by a bucket-name prefix, with readImages mapping
 * the rows. allGalleryFiles also appends the children of the SD card tree whose URI is stored in
 * preferences. When a query fails, the failure is logged and the items collected before it are
 * returned.
 */
package app.project

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ApiLevelUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.StringUtils
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto
import com.ixlevia.telmelix.utils.gallery.GalleryVideo
import logging.Logger2

object GalleryScanner {
    /**
     * Selection arguments for queryImages, also exposed through imageMimeTypes.
     */
    private val IMAGE_MIME_TYPES = arrayOf(
        "image/gif",
        "image/jpeg",
        "image/png",
    )

    /**
     * Adds video/mp4 to the image types. Rows of that type become GalleryVideo and every other
     * accepted type becomes GalleryPhoto.
     */
    private val VIDEO_AND_IMAGE_MIME_TYPES = arrayOf(
        "image/gif",
        "image/jpeg",
        "image/png",
        "video/mp4",
    )

    val imageMimeTypes: Array<String>
        get() = IMAGE_MIME_TYPES

    /**
     * use closes the cursor when done, and a null cursor yields an empty list. Rows for which
     * createAlbum returns null are dropped. distinctBy keeps the first album seen for each parent
     * directory, so a folder with many images gives one album whose thumbnail is its first row.
     */
    @JvmStatic
    fun getAlbums(): List<Album> = queryImages()?.use { cursor ->
        val albumColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        val pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        val idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)

        // Every step returns the same cursor after moveToNext, and the sequence is lazy, so map
        // reads each row before the cursor advances again. toList drives the iteration, and the
        // iteration ends when moveToNext returns false.
        generateSequence {
            if (cursor.moveToNext()) cursor else null
        }.map { currentCursor ->
            createAlbum(currentCursor, albumColumnIndex, pathColumnIndex, idColumnIndex)
        }.filterNotNull().distinctBy { album ->
            album.path
        }.toList()
    } ?: emptyList()

    /**
     * An empty folder name from AppCore.getFolderName means queryFolderMedia applies no bucket
     * filter and returns every matching image or video.
     */
    @JvmStatic
    fun loadFolderPhotos(): List<DatedGalleryItem> {
        val savedFolderName = AppCore.getFolderName()
        return queryFolderMedia(savedFolderName)
    }

    /**
     * Picks the external volume when storage permission is granted, otherwise the internal volume.
     * The volume-based getContentUri is used when useVolumeContentUri is true, otherwise the
     * legacy constant URIs.
     */
    private val imageContentUri: Uri
        get() = when {
            PermissionUtils.hasStoragePermission() -> {
                if (ApiLevelUtils.isAndroidQOrLater()) {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                } else {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
            }

            ApiLevelUtils.isAndroidQOrLater() -> {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_INTERNAL)
            }

            else -> {
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
            }
        }

    /**
     * Reads the tree URI stored under SAVE_FILE_SD_CARD_PATH and returns an empty list unless
     * FileIOTools accepts it as a tree URI. It lists only the direct children of the tree root,
     * keeping non-empty rows whose mime type is in VIDEO_AND_IMAGE_MIME_TYPES.
     */
    private fun loadSdCardPhotos(): List<DatedGalleryItem> {
        val photos = mutableListOf<DatedGalleryItem>()
        val sdCardUri = Uri.parse(AppCore.getPreferences().getString("SAVE_FILE_SD_CARD_PATH"))
        if (!FileIOTools.isTreeUri(AppCore.getAppContext(), sdCardUri)) return photos

        val contentResolver = AppCore.getAppContext().contentResolver
        val treeUri = DocumentsContract.buildDocumentUriUsingTree(
            sdCardUri,
            DocumentsContract.getTreeDocumentId(sdCardUri),
        )
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            treeUri,
            DocumentsContract.getDocumentId(treeUri),
        )

        return try {
            contentResolver.query(childrenUri, null, null, null, null)
                ?.use { cursor ->
                    val nameColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
                    val dateModifiedColumn = cursor.getColumnIndex(
                        DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                    )
                    val sizeColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE)
                    val mimeTypeColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE)

                    while (cursor.moveToNext()) {
                        // A null mime type is not in the array, so such rows are skipped by the
                        // check below.
                        val mimeType = if (!cursor.isNull(mimeTypeColumn)) {
                            cursor.getString(mimeTypeColumn)
                        } else {
                            null
                        }

                        if (
                            VIDEO_AND_IMAGE_MIME_TYPES.contains(mimeType) &&
                            cursor.getLong(sizeColumn) > 0
                        ) {
                            val itemUri = DocumentsContract.buildDocumentUriUsingTree(
                                treeUri,
                                cursor.getString(nameColumn),
                            )
                            // COLUMN_LAST_MODIFIED is already in milliseconds, so unlike
                            // readImages there is no multiplication by 1000.
                            val dateModified = cursor.getLong(dateModifiedColumn)
                            if (mimeType == "video/mp4") {
                                photos.add(
                                    GalleryVideo(
                                        id = cursor.getString(nameColumn).hashCode().toLong(),
                                        uri = itemUri,
                                        dateModified = dateModified,
                                    ),
                                )
                            } else {
                                photos.add(
                                    GalleryPhoto(
                                        id = cursor.getString(nameColumn).hashCode().toLong(),
                                        uri = itemUri,
                                        dateModified = dateModified,
                                        orientation = 0,
                                    ),
                                )
                            }
                        }
                    }
                    photos
                }
                ?: photos
        } catch (exception: Exception) {
            Logger2.logException(exception)
            photos
        }
    }

    /**
     * Builds one placeholder per mime type, giving "?, ?, ?, ?" for the four types. With
     * folderName "Photos", the arguments are ["Photos%", gif, jpeg, png, mp4], so LIKE matches any
     * bucket whose name starts with that prefix, such as "Photos2". The rows are mapped by
     * readImages.
     */
    private fun queryFolderMedia(folderName: String): List<DatedGalleryItem> {
        val photos = mutableListOf<DatedGalleryItem>()
        // Unlike imageContentUri, this always uses the volume-based Files URI, whatever the API
        // level.
        val contentUri = when {
            PermissionUtils.hasStoragePermission() -> {
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            }

            else -> {
                MediaStore.Files.getContentUri(MediaStore.VOLUME_INTERNAL)
            }
        }
        val mimeTypes = VIDEO_AND_IMAGE_MIME_TYPES
        val placeholders = mimeTypes.joinToString(", ") { "?" }
        val selection: String
        val selectionArgs: Array<String>

        if (folderName.isEmpty()) {
            selection = "mime_type IN ($placeholders)"
            selectionArgs = mimeTypes
        } else {
            selection = "bucket_display_name LIKE ? AND mime_type IN ($placeholders)"
            // The folder argument comes first because its placeholder precedes the mime type
            // placeholders in the selection.
            selectionArgs = arrayOf("$folderName%") + mimeTypes
        }

        val contentResolver = AppCore.getAppContext().contentResolver
        return try {
            contentResolver.query(
                contentUri,
                null,
                selection,
                selectionArgs,
                null,
            )?.use { cursor ->
                photos.addAll(readImages(cursor))
                photos
            } ?: photos
        } catch (exception: Exception) {
            Logger2.logException(exception)
            photos
        }
    }

    /**
     * Resolves SAVE_FILE_PATH with getRealPath and, if that is empty, returns an empty list
     * through a non-local return from ifEmpty. Only the lastSegmentPath of the resolved path is
     * used as the bucket-name prefix.
     */
    private fun loadSavedFolderMedia(): List<DatedGalleryItem> {
        val savedFolderName = FileIOTools.getRealPath(AppCore.getPreferences().getString("SAVE_FILE_PATH"))
            .ifEmpty { return ArrayList() }
        val newFolderName = StringUtils.lastSegmentPath(savedFolderName)
        return queryFolderMedia(newFolderName)
    }

    /**
     * The caller owns the returned cursor and must close it, which getAlbums does through use. The
     * result may be null.
     */
    private fun queryImages(): Cursor? {
        val imagesUri = imageContentUri
        val mimeTypeSelection = IMAGE_MIME_TYPES.joinToString(", ") { "?" }
        val selection = "${MediaStore.Images.Media.MIME_TYPE} IN ($mimeTypeSelection)"
        val selectionArgs = IMAGE_MIME_TYPES

        return AppCore.getAppContext().contentResolver.query(
            imagesUri,
            null,
            selection,
            selectionArgs,
            null,
        )
    }

    // Name of the folder that directly contains the file, or the whole path if it cannot be found.
    private fun String.parentFolderName(): String {
        // For "/storage/emulated/0/DCIM/Camera/a.jpg", the last slash precedes "a.jpg" and the one
        // before it precedes "Camera", so the result is "Camera". For "a.jpg" or "/a.jpg", no
        // earlier slash exists, so the whole string is returned.
        val atFolderPosition = lastIndexOf("/")
        return if (atFolderPosition > -1) {
            val beforeFolderPosition = lastIndexOf("/", atFolderPosition - 1)
            if (beforeFolderPosition == -1) {
                this
            } else {
                substring(beforeFolderPosition + 1, atFolderPosition)
            }
        } else {
            this
        }
    }

    /**
     * "/x/DCIM/Camera/a.jpg" becomes "/x/DCIM/Camera". A string with no slash is returned
     * unchanged.
     */
    private fun String.parentDirectory(): String {
        val positionAfterParentFolder = lastIndexOf("/")
        return if (positionAfterParentFolder > -1) substring(0, positionAfterParentFolder) else this
    }

    /**
     * Skips rows whose size is 0. DATE_MODIFIED is in seconds and is multiplied by 1000 so that
     * these items compare by milliseconds like the tree items. Item URIs are always built on the
     * external Images or Video content URI. An exception stops the loop, but the rows already read
     * are kept.
     */
    private fun readImages(cursor: Cursor?): List<DatedGalleryItem> {
        val photos = ArrayList<DatedGalleryItem>()
        if (cursor == null) return photos

        try {
            val idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
            val dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)
            val orientationColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION)
            val sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
            val mimeTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)

            while (cursor.moveToNext()) {
                if (cursor.getLong(sizeColumn) > 0) {
                    // Only the mp4 type becomes a video, and GIF, JPEG and PNG rows become photos
                    // with the orientation read from the row.
                    val isVideo = "video/mp4" == cursor.getString(mimeTypeColumn)
                    if (isVideo) {
                        val uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn)
                        )
                        photos.add(
                            GalleryVideo(
                                id = cursor.getLong(idColumn),
                                uri = uri,
                                dateModified = cursor.getLong(dateColumn) * 1000,
                            )
                        )
                    } else {
                        val uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(idColumn),
                        )
                        photos.add(
                            GalleryPhoto(
                                id = cursor.getLong(idColumn),
                                uri = uri,
                                dateModified = cursor.getLong(dateColumn) * 1000,
                                orientation = cursor.getInt(orientationColumn),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        return photos
    }

    /**
     * Recomputed on every read, so both queries run each time. Saved-folder items come first, then
     * SD card items, with no sorting and no removal of duplicates.
     */
    @JvmStatic
    val allGalleryFiles: List<DatedGalleryItem>
        get() = loadSavedFolderMedia().toMutableList() + loadSdCardPhotos()

    /**
     * Builds the thumbnail URI from the row id and takes the path from the DATA column, falling
     * back to FileUtils.getFilePath. If both give no path, the row is dropped by returning null. A
     * null bucket name falls back to parentFolderName. The Album stores the parent directory,
     * which is what getAlbums deduplicates on.
     */
    private fun createAlbum(
        cursor: Cursor,
        albumColumnIndex: Int,
        pathColumnIndex: Int,
        idColumnIndex: Int,
    ): Album? {
        val thumbnailUri = ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            cursor.getLong(idColumnIndex),
        )
        val path = cursor.takeUnless { it.isNull(pathColumnIndex) }
                ?.getString(pathColumnIndex)
            ?: FileUtils.getFilePath(AppCore.getAppContext(), thumbnailUri)

        if (path == null) return null

        val albumName = cursor.takeUnless { it.isNull(albumColumnIndex) }
            ?.getString(albumColumnIndex)
            ?: path.parentFolderName()

        return Album(
            name = albumName,
            path = path.parentDirectory(),
            thumbnailUri = thumbnailUri,
        )
    }
}
