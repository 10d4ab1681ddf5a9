package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

/**
 * Defines methods for a dialog to use in [SCSCustomerFeedbackControllerImpl]
 */
interface SCSCustomerFeedbackDialog {
    /**
     * Sets the selected reason listener
     *
     * @param listener The selected reason listener
     */
    fun setOnReasonSelectedListener(listener: OnReasonSelectedListener)

    /**
     * Shows the dialog
     */
    fun show()

    /**
     * Defines methods to notify when a reason is selected
     */
    fun interface OnReasonSelectedListener {
        /**
         * Triggered when a reason is selected
         *
         * @param selectedReason Reason selected, or null if none
         */
        fun onReasonSelected(selectedReason: SCSCustomerFeedbackReason?)
    }
}
