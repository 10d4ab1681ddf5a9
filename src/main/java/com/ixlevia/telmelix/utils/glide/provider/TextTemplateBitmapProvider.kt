/*
 * Produces text-template thumbnails by handing StickerRenderer a cookie set that names the
 * template, a fixed replacement color and a raw mask resource. The result is drawn into a square
 * whose side is the small dimension minus twice the large one.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.TextEditorTemplateStore
import app.overlay.StickerRenderer
import app.model.MiniatureModelTau
import java.util.Locale

class TextTemplateBitmapProvider : BitmapProvider<MiniatureModelTau> {
    private val size = AppCore.getDimenSmall() - AppCore.getDimenLarge() * 2
    private val resourceNameFormat: String = AppCore.getAppContext().packageName + ":raw/txt_mask_%1\$s"
    private val newColor = -1

    override fun provide(model: MiniatureModelTau): Bitmap? {
        val context = AppCore.getAppContext()
        val bitmap = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val id = model.id
        val template = TextEditorTemplateStore.getInstance().getTemplate(id)
        // An unknown template id still returns a bitmap, left empty.
        if (template != null) {
            val cookies = SvgCookies(template.id)
            cookies.newColor = newColor
            // The mask is found by its full name, so id 7 looks up <package>:raw/txt_mask_7; a
            // missing resource makes getIdentifier return 0.
            cookies.resId = context.resources.getIdentifier(String.format(Locale.ENGLISH, resourceNameFormat, id.toString()), null, null)
            StickerRenderer.drawStickerSimple(canvas, cookies)
        }

        return bitmap
    }
}
