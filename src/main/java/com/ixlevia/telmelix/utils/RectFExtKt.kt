/*
 * Wraps this RectF in a SerializableRectF through its constructor.
 */
package com.ixlevia.telmelix.utils

import android.graphics.RectF

fun RectF.toSerializable(): SerializableRectF {
    return SerializableRectF(this)
}
