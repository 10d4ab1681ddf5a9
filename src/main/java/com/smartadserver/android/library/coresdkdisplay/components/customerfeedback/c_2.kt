package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

/**
 * Defines callbacks for the feedback dialog opening and its result
 */
interface c_2 {
    /**
     * Called when a dialog result is obtained from user interaction
     *
     * @param remoteLogSuccess Whether a reason was selected and logged
     */
    fun a(remoteLogSuccess: Boolean)

    /**
     * Called when the dialog is opening
     */
    fun b()
}
