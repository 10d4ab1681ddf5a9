package com.ixlevia.posters.utils

import android.content.Context
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.ui.layer.PosterTextComponent
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.view.StylePageLayout
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.layouts.VideoPreviewOverlay

/**
 * Builds the layers of a poster page from its style items.
 */
object LayerFactory {

    /**
     * A text layer showing styleText: its component is sized to the layer, measured against the
     * page, and takes the cookie made from the style text. The photo studio's overlay takes the photo
     * studio's text cookies, so its layers get the photo studio's component, laid out on the page.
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
    ): PosterTextLayer<*> {
        if (listener is VideoPreviewOverlay) {
            val component = EditorTextComponent(context, 0).apply { setBounds(0, 0, width, height) }
            return PosterTextLayer(context, component, styleText, width, height, pageWidth, pageHeight).also { it.isEditable = editable }
        }
        val component = PosterTextComponent(context, width, height, pageWidth, pageHeight, listener)
        val layer = PosterTextLayer(context, component, styleText, width, height, pageWidth, pageHeight)
        component.applyCookie(PosterTextLayer.createTextCookie(styleText, width, height, pageWidth, pageHeight), true)
        layer.isEditable = editable
        return layer
    }
}
