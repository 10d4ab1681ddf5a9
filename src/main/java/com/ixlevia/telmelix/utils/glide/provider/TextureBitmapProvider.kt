/*
 * Loads texture thumbnails and paints textures onto caller bitmaps, sharing one size, paint and
 * resource name pattern in the companion. loadTexture picks a source for each texture: a
 * repository bitmap, a file stream or a named resource. It scales the result to size, then draws
 * it centred onto a fresh square, rotated by EXIF for custom ids and watermarked when FULL_VERSION
 * is set. provide returns that square as it is, while drawTexture stretches it across a given
 * bitmap.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ExifUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.TextureRepository
import app.glide.bitmap.WatermarkDrawer
import app.model.MiniatureModelUpsilon
import java.util.Locale

class TextureBitmapProvider : BitmapProvider<MiniatureModelUpsilon> {
    override fun provide(model: MiniatureModelUpsilon): Bitmap? {
        return loadTexture(model.id)
    }

    companion object {
        @JvmStatic
        val instance = TextureBitmapProvider()

        var size = AppCore.getDimenSmall()
            private set
        private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        private val defaultTexturePath = TextureRepository.getInstance().getResourcePattern(AppCore.getAppContext())

        @JvmStatic
        @Throws(Exception::class)
        fun drawTexture(bitmap: Bitmap, textureId: Int) {
            loadTexture(textureId)?.let {
                // The axes scale independently, so the aspect ratio is not kept: a 300x150 target
                // over a 100-pixel texture scales by 3 and 1.5.
                val scaleX = bitmap.width.toFloat() / it.width
                val scaleY = bitmap.height.toFloat() / it.height
                val canvas = Canvas(bitmap)
                canvas.scale(scaleX, scaleY)
                canvas.drawBitmap(it, 0f, 0f, paint)
            }
        }

        @Throws(Exception::class)
        private fun loadTexture(textureId: Int): Bitmap? {
            // Only an unknown texture id returns null; a failed decode still yields an empty
            // square further down.
            val texture = TextureRepository.getInstance().getTexture(textureId) ?: return null
            val context = AppCore.getAppContext()
            var bitmap: Bitmap? = when {
                // Branch order matters: a resolvable id uses the repository even when the texture
                // is file-based, and the resource fallback formats the id into defaultTexturePath.
                TextureRepository.getInstance().isResolvable(textureId) -> TextureRepository.getInstance().getBitmap(textureId, size, size)
                texture.isFromFile -> FileIOTools.openStream(AppCore.getAppContext(), PhotoPath.create(texture.path, texture.uri))?.use { stream ->
                    try {
                        BitmapFactory.decodeStream(stream, null, BitmapUtils.createUriOptions(texture.path, texture.uri, size, size))
                    } finally {
                        FileIOTools.close(stream)
                    }
                }
                else -> {
                    val name = String.format(Locale.ENGLISH, defaultTexturePath, textureId.toString())
                    val resourceId = context.resources.getIdentifier(name, null, null)
                    BitmapFactory.decodeResource(context.resources, resourceId, BitmapUtils.createResourceOptions(resourceId, size, size))
                }
            }

            // Anything not already exactly size by size goes through scaleToSize before centring.
            bitmap = if (bitmap != null) {
                if (bitmap.width == size && bitmap.height == size) {
                    bitmap
                } else {
                    BitmapUtils.scaleToSize(bitmap, size)
                }
            } else {
                null
            }

            val newBitmap = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)
            bitmap?.let { bmp ->
                val rotation = if (TextureRepository.isCustomId(textureId)) ExifUtils.getRotationDegrees(texture.path) else 0
                // The offsets centre the image whatever its shape: an 80x100 bitmap at size 100
                // lands at x 10, y 0.
                val x = (size - bmp.width) / 2f
                val y = (size - bmp.height) / 2f
                val canvas = Canvas(newBitmap)
                // The rotation turns about the square's centre and is undone in finally even if
                // drawing throws.
                val state = canvas.save()

                try {
                    canvas.rotate(rotation.toFloat(), size / 2f, size / 2f)
                    canvas.drawBitmap(bmp, x, y, paint)
                } finally {
                    canvas.restoreToCount(state)
                }

                if (AppConstants.FULL_VERSION) {
                    WatermarkDrawer.drawWatermark(textureId.toString(), newBitmap)
                }
                // Once copied into newBitmap, the intermediate bitmap is passed to
                // HackBitmapFactory.free.
                HackBitmapFactory.free(bmp)
            }
            return newBitmap
        }
    }
}
