/*
 * Reads a pack's encrypted video for the player: the file at the source's uri is opened through
 * PackInputStream with the pack's key (a null key reads it as it is), and the position the player
 * asks for is skipped in the decrypted stream.
 */
package app.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import com.ixlevia.telmelix.utils.packs.PackInputStream
import com.ixlevia.telmelix.utils.packs.PackKey
import java.io.EOFException
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class DecryptingDataSource(
    private val source: DataSpec,
    private val key: PackKey?,
) : BaseDataSource(false) {
    private var input: InputStream? = null
    private var opened = false
    private var bytesRemaining = C.LENGTH_UNSET.toLong()

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val path = source.uri.path ?: throw FileNotFoundException(source.uri.toString())
        val file = FileInputStream(path)
        input = file
        val stream: InputStream = if (key != null) PackInputStream(file, key) else file
        input = stream
        var toSkip = dataSpec.position
        while (toSkip > 0) {
            val skipped = stream.skip(toSkip)
            if (skipped <= 0) {
                stream.close()
                throw EOFException()
            }
            toSkip -= skipped
        }
        input = stream
        bytesRemaining = dataSpec.length
        opened = true
        transferStarted(dataSpec)
        return bytesRemaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        val toRead = if (bytesRemaining == C.LENGTH_UNSET.toLong()) length else minOf(bytesRemaining, length.toLong()).toInt()
        val read = input?.read(buffer, offset, toRead) ?: return C.RESULT_END_OF_INPUT
        if (read == -1) return C.RESULT_END_OF_INPUT
        if (bytesRemaining != C.LENGTH_UNSET.toLong()) bytesRemaining -= read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri = source.uri

    override fun close() {
        try {
            input?.close()
        } finally {
            input = null
            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }
}
