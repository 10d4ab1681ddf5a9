package com.ixlevia.telmelix.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.RippleDrawable
import androidx.appcompat.content.res.AppCompatResources

object ViewStyleUtils {
    @JvmStatic
    fun getColorStateList(context: Context, attributes: TypedArray, index: Int): ColorStateList? {
        // A resource reference is resolved through AppCompatResources first. Plain values or a null result fall
        // back to getColorStateList, which returns null when nothing is set.
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val value = AppCompatResources.getColorStateList(context, resourceId)
                if (value != null) {
                    return value
                }
            }
        }

        return attributes.getColorStateList(index)
    }

    @JvmStatic
    fun setRippleRadius(drawable: RippleDrawable, radius: Int) {
        drawable.radius = radius
    }
}
