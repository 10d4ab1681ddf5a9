/*
 * Adds nothing to BaseLayer and serves as the common supertype of item layers such as the
 * background and file layers.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.data.cookie.LayerCookie

abstract class ItemLayer<T : StyleItem, E : LayerCookie>(
        context: Context,
        styleBase: T,
        width: Int,
        height: Int
) : BaseLayer<T, E>(context, styleBase, width, height)
