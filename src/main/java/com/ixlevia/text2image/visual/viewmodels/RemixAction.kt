package com.ixlevia.text2image.visual.viewmodels

/**
 * The events of a text-to-image or remix session, passed from the view models to the screens.
 */
sealed class RemixAction {
    object Empty : RemixAction()
    object GenerateClicked : RemixAction()
    object Generate : RemixAction()
    object CheckCredits : RemixAction()
    object CreditsConfirmed : RemixAction()
    object OpenRemix : RemixAction()
    object ShowMessage : RemixAction()
    object ErrorHandled : RemixAction()
    object Cleared : RemixAction()
    object Closed : RemixAction()
    object Cancelled : RemixAction()

    /** A remix generation failed. */
    data class Error(val throwable: Throwable) : RemixAction()

    /** A request to the backend failed before any generation ran. */
    data class RequestFailed(val throwable: Throwable) : RemixAction()

    /** A generation could not be started or finished, such as for want of credits. */
    data class Failed(val throwable: Throwable) : RemixAction()

    data class GenerationError(val error: Throwable) : RemixAction()

    data class UpscaleError(val error: Throwable) : RemixAction()
}
