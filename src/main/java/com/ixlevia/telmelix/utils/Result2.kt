/*
 * Sealed outcome type: either a Failure holding its cause, or Empty.
 */
package com.ixlevia.telmelix.utils

sealed class Result2 {
    class Failure(val cause: Throwable) : Result2()
    object Empty : Result2()
}
