/*
 * Provides a button that inflates a layout into itself and exposes itself as the view. Click
 * handling goes to a child found by id, not to the container.
 */
package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.ixlevia.telmelix.R

/**
 * Default implementation of the [SCSCustomerFeedbackButton] as a [RelativeLayout] holding the inflated feedback button layout
 *
 * @property view Returns a [View] representing the button
 */
class SCSCustomerFeedbackButtonImpl(context: Context) :
    RelativeLayout(context), SCSCustomerFeedbackButton {
    /**
     * Returns the container itself, so the controller resizes this whole layout.
     */
    override val view: View
        get() = this

    init {
        // Inflate the button view
        LayoutInflater.from(context).inflate(R.layout.smart_feedback_button, this)
        // These wrap-content params are the object that the controller's resize later changes in
        // place.
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    override fun setClickListener(listener: OnClickListener) {
        // If the layout has no view with that id, the listener is silently not set.
        findViewById<View?>(R.id.feedback_button)?.setOnClickListener(listener)
    }
}
