/*
 * Holds zoom-in and zoom-out enabled flags, both true by default.
 */
package com.ixlevia.telmelix.visual.viewmodel

data class ZoomControlsState(
    val zoomInEnabled: Boolean = true,
    val zoomOutEnabled: Boolean = true
)
