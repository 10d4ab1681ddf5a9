package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

/**
 * A customer feedback reason: [a] is its id, used to sort the reasons, [b] the label that is
 * shown and logged.
 */
class SCSCustomerFeedbackReason(private val id: Int, private val label: String) {
    fun a(): Int = id

    fun b(): String = label
}
