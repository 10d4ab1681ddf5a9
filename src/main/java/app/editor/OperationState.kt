/*
 * Sealed set of editor operation states; Empty is open, so it can be subclassed.
 */
package app.editor

sealed class OperationState {

    open class Empty: OperationState()

}
