/*
 * Carries a picked image's bitmap, file name, optional path and URI.
 */
package com.ixlevia.telmelix.utils

import android.graphics.Bitmap
import android.net.Uri

open class PickedImage(val nameWithExtension: String, val absolutePath: String?, val documentUri: Uri?, val bitmap: Bitmap)
