/*
 * Contract for unpacking a pack's stream into a path; implementations throw on failure.
 */
package data.install

import com.ixlevia.telmelix.data.PackItem
import java.io.InputStream

interface PackInstaller {
    @Throws(Exception::class)
    fun install(pack: PackItem<*>, intoPath: String, fromStream: InputStream, version: Long)
}
