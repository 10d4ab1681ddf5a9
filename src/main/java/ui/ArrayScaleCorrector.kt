package ui

import com.ixlevia.telmelix.data.Operation

/**
 * Corrector for operations whose cookie is a double array.
 * Updates its values based on new canvas dimensions.
 */
class ArrayScaleCorrector : OperationCorrector {
    override fun correct(operation: Operation, newWidth: Int, newHeight: Int) {
        val matrix = operation.cookie() as DoubleArray
        // Indices 0-1 hold the canvas center, 4-5 the canvas size
        matrix[0] = (newWidth shr 1).toDouble()
        // shr 1 halves and truncates, so a width of 1001 gives a center of 500.
        matrix[1] = (newHeight shr 1).toDouble()

        // Index 11 must already be set. With 0.6 and width 1000, index 2 becomes 0.2 and index 3
        // becomes 600.
        val oldScale = matrix[11] / 3.0f
        matrix[2] = oldScale
        matrix[3] = matrix[11] * newWidth
        matrix[4] = newWidth.toDouble()
        matrix[5] = newHeight.toDouble()
    }
}
