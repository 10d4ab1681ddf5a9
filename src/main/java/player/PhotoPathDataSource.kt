package player

import android.media.MediaDataSource
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.packs.PackInputStream
import com.ixlevia.telmelix.utils.packs.PackKey

/**
 * A media source over a pack's protected video: its bytes are read once through a PackInputStream
 * with the pack's key and served from memory. A file that can't be opened reads as empty.
 */
class PhotoPathDataSource(photoPath: PhotoPath, key: PackKey) : MediaDataSource() {
    private var data: ByteArray = FileIOTools.openStream(AppCore.getAppContext(), photoPath)
        ?.let { stream -> PackInputStream(stream, key).use { it.readBytes() } }
        ?: ByteArray(0)

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (position >= data.size) return -1
        val count = minOf(size, data.size - position.toInt())
        System.arraycopy(data, position.toInt(), buffer, offset, count)
        return count
    }

    override fun getSize(): Long = data.size.toLong()

    /** Drops the buffered bytes; later reads find the source empty. */
    override fun close() {
        data = ByteArray(0)
    }
}
