package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

import android.view.View

/**
 * Defines methods required for a button to use in [SCSCustomerFeedbackControllerImpl].
 */
interface SCSCustomerFeedbackButton {
    /**
     * Gets the [View] representing the button
     *
     * @return The [View] representing the button
     */
    val view: View

    /**
     * Sets the button click listener
     *
     * @param listener The click listener
     */
    fun setClickListener(listener: View.OnClickListener)
}
