/*
 * Unpacks a zip stream into intoPath for the pack's id with the MERGE conflict strategy; on Empty
 * it records path, installed flag and version before refreshing the pack, and a Failure rethrows
 * its cause.
 */
package data.install

import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.net.ZipPackParser
import com.ixlevia.telmelix.utils.Result2
import java.io.InputStream

class ZipPackInstaller : PackInstaller {
    override fun install(pack: PackItem<*>, intoPath: String, fromStream: InputStream, version: Long) {
        val zipPackParser = ZipPackParser(intoPath, fromStream, pack.packId)
        val result = zipPackParser.unpack(ZipPackParser.ConflictResolveStrategy.MERGE)

        when (result) {
            is Result2.Empty -> {
                pack.description = intoPath
                pack.isInstalled = true
                pack.version = version.toInt()
                // The size field receives the current time in milliseconds.
                pack.size = System.currentTimeMillis()
                pack.refresh()
            }
            is Result2.Failure -> {
                throw result.cause!!
            }
        }
    }
}
