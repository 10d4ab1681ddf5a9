/*
 * Maps an app.project2 Project to an app.project Project by copying four fields.
 */
package com.ixlevia.telmelix.visual.viewmodel

import app.project2.Project

fun Project.toSettings() = mapToSettings()

private fun Project.mapToSettings() = app.project.Project(previewUri, dateModified, name, containsVideo)
