package paths

import android.content.ContentUris
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import com.ixlevia.telmelix.core.AppCore

/**
 * Maps a file path that can't be opened directly (scoped storage) to the MediaStore entry that
 * holds that file, as a document whose uri the content resolver opens. Null when no entry has
 * that path.
 */
object PathResolver {

    @JvmStatic
    fun resolve(path: String): DocumentFile? {
        val context = AppCore.getAppContext()
        val collection = MediaStore.Files.getContentUri("external")
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.MediaColumns._ID),
            "${MediaStore.MediaColumns.DATA} = ?",
            arrayOf(path),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return DocumentFile.fromSingleUri(context, ContentUris.withAppendedId(collection, cursor.getLong(0)))
            }
        }
        return null
    }
}
