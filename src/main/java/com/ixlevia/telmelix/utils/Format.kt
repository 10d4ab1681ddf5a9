package com.ixlevia.telmelix.utils

import java.io.Serializable

/**
 * A format the save dialog offers: its id (the row's view id) and the label shown for it.
 */
sealed class Format(val id: Int, val text: String) : Serializable

class JpgFormat : Format(0, "JPG")

class PngFormat : Format(1, "PNG")

class Mp4Format : Format(2, "MP4")

class ProjectFormat : Format(3, "Project")
