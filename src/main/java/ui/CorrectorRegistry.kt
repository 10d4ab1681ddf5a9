package ui

import com.ixlevia.telmelix.data.Operation

/**
 * Registry for operation correctors using the Strategy pattern.
 */
class CorrectorRegistry {
    /**
     * The map is keyed by Operation.type(). A later registration for the same type replaces the
     * earlier one.
     */
    private val correctors: MutableMap<Int, OperationCorrector> = mutableMapOf()

    /**
     * Types 16 and 25 are preset; any other type needs registerCorrector.
     */
    init {
        correctors[16] = TextCorrector()
        correctors[25] = StickerCorrector()
    }

    /**
     * Registers a corrector for a specific operation type.
     *
     * @param operationType The operation type
     * @param corrector The corrector implementation
     */
    fun registerCorrector(operationType: Int, corrector: OperationCorrector) {
        correctors[operationType] = corrector
    }

    /**
     * Corrects all operations using the corrector registered for their type.
     *
     * @param operations The list of operations to correct
     * @param newWidth The new canvas width
     * @param newHeight The new canvas height
     */
    fun correctOperations(operations: List<Operation>, newWidth: Int, newHeight: Int) {
        for (operation in operations) {
            // Operations whose type has no corrector are skipped without error.
            val corrector = correctors[operation.type()]
            corrector?.correct(operation, newWidth, newHeight)
        }
    }

    companion object {
        /**
         * Volatile plus the second null check under the lock means only one registry is created
         * across threads.
         */
        @Volatile
        private var instance: CorrectorRegistry? = null
        private val lock = Any()

        @JvmStatic
        fun getOrCreate(): CorrectorRegistry {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = CorrectorRegistry()
                    }
                }
            }
            return instance!!
        }
    }
}
