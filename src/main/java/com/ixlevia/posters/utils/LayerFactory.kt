package com.ixlevia.posters.utils

import android.content.Context
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.ui.layer.PosterTextComponent
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.view.StylePageLayout

/**
 * Builds the layers of a poster page from its style items.
 */
object LayerFactory {

    /**
     * A text layer showing styleText: its component is sized to the layer, measured against the
     * page, and takes the cookie made from the style text.
     */
    fun createTextLayer(
        context: Context,
        styleText: StyleText,
        width: Int,
        height: Int,
        pageWidth: Int,
        pageHeight: Int,
        editable: Boolean,
        listener: StylePageLayout
    ): PosterTextLayer<TextCookie> {
        val component = PosterTextComponent(context, width, height, pageWidth, pageHeight, listener)
        val layer = PosterTextLayer(context, component, styleText, width, height, pageWidth, pageHeight)
        component.applyCookie(PosterTextLayer.createTextCookie(styleText, width, height, pageWidth, pageHeight), true)
        layer.isEditable = editable
        return layer
    }
}
