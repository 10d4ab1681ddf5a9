/*
 * Events the cartoon tool sends to its screen for navigation, dialogs and export. Export events
 * form their own sealed subgroup, so a when can handle them apart from navigation.
 */
package com.ixlevia.telmelix.visual.viewmodel

sealed class CartoonToolViewEvent {
    class SaveSelectedTab(val styleWithMark: CartoonStyleWithMark, val genderOrdinal: Int) : CartoonToolViewEvent()
    object ShowDialog : CartoonToolViewEvent()
    object Finish : CartoonToolViewEvent()
    object NavigateToResult : CartoonToolViewEvent()
    object FinishWithResult : CartoonToolViewEvent()
    object NavigateUp : CartoonToolViewEvent()

    sealed class ExportEvent : CartoonToolViewEvent() {
        /**
         * Carries the export failure and string extras for the error dialog.
         */
        class ShowErrorDialog(val throwable: Throwable, val extras: Map<String, String>) : ExportEvent()
        object ShowInfoDialog : ExportEvent()
        /** The backend answered that the service is gone. */
        object ShowGoneDialog : ExportEvent()
        object ShareImage : ExportEvent()
    }
}
