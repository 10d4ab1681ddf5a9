/*
 * Three outcomes for a pending action: confirm, dismiss, or none.
 */
package com.ixlevia.telmelix.visual.viewmodel

sealed class PendingAction {
    class Confirm : PendingAction()
    class Dismiss(private val withResume: Boolean = false) : PendingAction()
    class None : PendingAction()
}
