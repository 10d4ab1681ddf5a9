/*
 * Writes a music pack stream to an .mp3 named after the pack, records status before writing, and
 * marks the pack installed only when the write returns Empty.
 */
package data.install

import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.Mp3Writer
import com.ixlevia.telmelix.utils.Result2
import java.io.InputStream

class MusicPackInstaller: PackInstaller {
    override fun install(pack: PackItem<*>, intoPath: String, fromStream: InputStream, version: Long) {
        val versionInt = version.toInt()
        pack.setStatus(versionInt)
        // Plain concatenation, so intoPath must end with a separator for the file to land inside
        // it.
        val writer = Mp3Writer(intoPath + pack.name + ".mp3", fromStream)
        val result = writer.write()
        when(result) {
            is Result2.Empty -> {
                pack.description = intoPath
                pack.isInstalled = true
                pack.version = versionInt
            }
            is Result2.Failure -> {
                throw result.cause!!
            }
        }
    }
}
