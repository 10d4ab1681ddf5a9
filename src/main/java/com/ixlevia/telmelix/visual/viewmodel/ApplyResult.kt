/*
 * Three-case result type for pending, success or failure, carrying no data.
 */
package com.ixlevia.telmelix.visual.viewmodel

sealed class ApplyResult {
    class Pending : ApplyResult()
    class Success : ApplyResult()
    class Failure : ApplyResult()
}
