package ui.fontscale

/**
 * Converts between dp and sp values.
 */
interface ScaleConverter {
    /**
     * Convert the specified [dp] value into sp.
     * @param dp the value in dp to convert
     * @return the value in sp
     */
    fun dpToSp(dp: Float): Float

    /**
     * Convert the specified [sp] value into dp.
     * @param sp the value in sp to convert
     * @return the value in dp
     */
    fun spToDp(sp: Float): Float
}
