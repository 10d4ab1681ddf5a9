/*
 * Models the progress of a report: Started, Finished and Cancelled for the run, plus Report
 * outcomes, where Failed carries the throwable and string extras.
 */
package com.ixlevia.telmelix.visual.viewmodel

sealed class ReportStatus {
    sealed class Report : ReportStatus() {
        object Sent : Report()
        object Skipped : Report()
        class Failed(val throwable: Throwable, val extras: Map<String, String>) : Report()
    }

    object Started : ReportStatus()
    object Finished : ReportStatus()
    object Cancelled : ReportStatus()
}
