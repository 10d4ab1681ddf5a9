/*
 * A closed set of project outcomes: failure, success or no network.
 */
package com.ixlevia.telmelix.utils.project

sealed class ProjectStatus {
    data object Failed : ProjectStatus()
    data object Successful : ProjectStatus()
    data object NetworkUnavailable : ProjectStatus()
}
