/*
 * Pairs an optional original photo path with a vector of operation pairs. hasPhotoPath is true
 * only for a non-null path whose isEmpty is false.
 */
package app.operations

import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.OperationsManager
import java.util.Vector

class PhotoOperations(val originalPhotoPath: PhotoPath?, val operationPairList: Vector<OperationsManager.Pair>) {

    fun hasPhotoPath() = originalPhotoPath?.isEmpty == false
}
