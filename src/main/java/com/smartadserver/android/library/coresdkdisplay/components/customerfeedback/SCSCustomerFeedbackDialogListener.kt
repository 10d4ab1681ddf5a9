package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

/**
 * Defines callbacks for the feedback dialog opening and its result
 */
interface SCSCustomerFeedbackDialogListener {
    /**
     * Called when a dialog result is obtained from user interaction
     *
     * @param remoteLogSuccess Whether a reason was selected and logged
     */
    fun onDialogResult(remoteLogSuccess: Boolean)

    /**
     * Called when the dialog is opening
     */
    fun onDialogOpening()
}
