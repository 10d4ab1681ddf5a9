package com.zendelia.visx.sdk.mraid.properties

/**
 * The size in dp an expanded ad asks for, and whether it draws its own close control
 * (mraid.setExpandProperties).
 */
data class ExpandProperties(val width: Int, val height: Int, val customClose: Boolean)
