/*
 * Extracts a zip stream into intoPath, then sets the pack status and, when extraction returns
 * Empty, marks it installed there; a Failure rethrows its cause.
 */
package data.install

import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.Result2
import com.ixlevia.posters.utils.ZipExtractor
import java.io.InputStream

class PosterPackInstaller : PackInstaller {

    override fun install(pack: PackItem<*>, intoPath: String, fromStream: InputStream, version: Long) {

        val extractor = ZipExtractor(intoPath, fromStream)
        val result = extractor.extract()
        val versionInt = version.toInt()

        // Runs after extraction, so the status is set even when the install then throws.
        pack.setStatus(versionInt)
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
