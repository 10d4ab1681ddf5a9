package ui

import com.ixlevia.telmelix.data.Operation

/**
 * Interface for operation corrector strategies using the Strategy pattern.
 * Each implementation handles correction logic for a specific operation type.
 */
interface OperationCorrector {
    /**
     * Corrects the given operation based on new canvas dimensions.
     *
     * @param operation The operation to correct
     * @param newWidth The new canvas width
     * @param newHeight The new canvas height
     */
    fun correct(operation: Operation, newWidth: Int, newHeight: Int)
}
