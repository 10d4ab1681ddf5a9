package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

/**
 * Defines methods for a dialog to use in [SCSCustomerFeedbackControllerImpl]
 */
interface e_2 {
    /**
     * Sets the selected reason listener
     *
     * @param listener The selected reason listener
     */
    fun a(listener: a_2)

    /**
     * Shows the dialog
     */
    fun show()

    /**
     * Defines methods to notify when a reason is selected
     */
    fun interface a_2 {
        /**
         * Triggered when a reason is selected
         *
         * @param selectedReason Reason selected, or null if none
         */
        fun a(selectedReason: SCSCustomerFeedbackReason?)
    }
}
