package app.egl2

import android.opengl.GLU
import android.opengl.Matrix

/**
 * Helper for matrix ops
 *
 * @return a copy of [matrix]
 */
fun copyMatrix(matrix: FloatArray) : FloatArray {
    // A FloatArray clone copies the elements, so later edits to either array do not affect the
    // other.
    return matrix.clone()
}

fun setIdentityMatrix(matrix: FloatArray) {
    // Writes 16 values from offset 0, so the array needs at least 16 elements.
    Matrix.setIdentityM(matrix, 0)
}

fun gluErrorString2(value: Int) : String {
    return GLU.gluErrorString(value)
}

fun toHexString2(value : Int): String {
    // Negative values print as two's complement, for example -1 gives "ffffffff".
    return Integer.toHexString(value)
}
