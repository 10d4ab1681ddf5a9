/*
 * Represents a gallery album and persists whether the user has it checked. The preferences key is
 * built from the album path, or from its name when path is null. equals and hashCode cover only
 * the constructor values, so the checked state never affects them.
 */
package app.project

import android.net.Uri
import android.os.Environment
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto

class Album(
    val name: String,
    val thumbnailUri: Uri?,
    val path: String?,
) {
    val photos: MutableList<GalleryPhoto> = mutableListOf()

    var isChecked: Boolean
        private set


    init {
        // Albums from the default camera/download folders start checked.
        val autoCheckByDefault = if (defaultFolders.contains(name)) "1" else "0"
        // The default goes to getBooleanByDefault as the string "1" or "0" and is read once, at
        // construction.
        isChecked =
            AppCore.getPreferences().getBooleanByDefault(
                "ALBUM_CHECKED${path ?: name}",
                autoCheckByDefault,
            )
    }

    /**
     * Writes to preferences only when the value actually changes.
     */
    fun setChecked(checked: Boolean) {
        if (this.isChecked == checked) return
        this.isChecked = checked
        AppCore.getPreferences().putBoolean("ALBUM_CHECKED${path ?: name}", checked)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Album

        if (name != other.name) return false
        if (thumbnailUri != other.thumbnailUri) return false
        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (thumbnailUri?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Matched against the album name exactly and case-sensitively, so a folder called "camera"
         * does not start checked.
         */
        private val defaultFolders =
            arrayListOf(Environment.DIRECTORY_DCIM, "Camera", Environment.DIRECTORY_DOWNLOADS)
    }
}
