/*
 * The outcome of a save: an error with its exception, or a shared success holding the path.
 */
package com.ixlevia.telmelix.utils.project

sealed class SaveResult2 {
    class ErrorResult(val exception: Exception) : SaveResult2()
    object SuccessResult : SaveResult2() {
        var path = ""
    }
}
