/*
 * Adapts a lambda into a DataStore CorruptionHandler, and whatever the lambda returns for the
 * CorruptionException becomes the data that replaces the corrupt contents.
 */
package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler
import java.io.IOException

internal class ReplacingCorruptionHandler<T>(produceNewData: (CorruptionException) -> T) : CorruptionHandler<T> {
    private val handler: (CorruptionException) -> T = produceNewData

    @Throws(IOException::class)
    override suspend fun handleCorruption(ex: CorruptionException): T {
        // An exception thrown by the lambda propagates out to DataStore.
        return handler(ex)
    }
}
