package collections

/**
 * Runs one filter effect, chosen by its algorithm id, on a pixel buffer in place: the effect's
 * task writes its result back into the given pixels, as a preview thumbnail needs.
 */
object AlgorithmCore {
    @JvmStatic
    fun applyEffect(pixels: IntArray, width: Int, height: Int, effectId: Int, params: FloatArray) {
        AlgorithmIdFactory.createAlgorithm(pixels, width, height, effectId, params).run()
    }
}
