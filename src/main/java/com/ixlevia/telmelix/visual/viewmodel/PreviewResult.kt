package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import java.io.Serializable

/**
 * The bitmap is transient and is null after deserialization; only filePath persists.
 */
data class PreviewResult(
    @Transient val bitmap: Bitmap? = null,
    val filePath: String? = null
) : Serializable {
    /** No result yet: neither a bitmap nor a saved file. */
    val isEmpty: Boolean get() = bitmap == null && filePath == null
}
