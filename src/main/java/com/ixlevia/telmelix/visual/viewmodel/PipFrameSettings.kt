/*
 * Parcelable frame settings that only pass frameId to FrameSettings.
 */
package com.ixlevia.telmelix.visual.viewmodel

import kotlinx.parcelize.Parcelize

@Parcelize
class PipFrameSettings(override val frameId: Int) : FrameSettings(frameId)
