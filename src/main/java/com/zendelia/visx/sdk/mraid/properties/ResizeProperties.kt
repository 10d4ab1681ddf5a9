package com.zendelia.visx.sdk.mraid.properties

/**
 * The size and offset in dp a resized ad asks for (mraid.setResizeProperties).
 */
data class ResizeProperties(val width: Int, val height: Int, val offsetX: Int, val offsetY: Int)
