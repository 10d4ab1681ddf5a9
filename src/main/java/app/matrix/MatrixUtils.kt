/*
 * Passes a float array to setIdentityMatrix only after confirming it holds exactly sixteen values,
 * then returns the same array.
 */
package app.matrix

import app.egl2.setIdentityMatrix

private fun checkMatrixSize(matrix: FloatArray) {
    if (matrix.size != 16) {
        throw RuntimeException("Need a 16 values matrix.")
    }
}

fun FloatArray.prepareMatrix(): FloatArray {
    checkMatrixSize(this)
    setIdentityMatrix(this)
    return this
}
