/*
 * Runs SolteRiaAlgorithm over the original's pixels with the foreground mask and transparent grid
 * turned on. The result is then copied into a pooled ARGB_8888 bitmap of the original's size.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap

import com.bumptech.glide.Glide

import app.model.SolteRiaPreviewModel

import com.ixlevia.telmelix.algorithm.SolteRiaAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.BitmapUtils

/**
 * Renders a replace-background preview into a bitmap taken from Glide's bitmap pool.
 */
class PooledEffectRenderer {
    
    private val bitmapPool = Glide.get(AppCore.getAppContext()).bitmapPool
    
    fun render(model: SolteRiaPreviewModel): Bitmap {
        val pixels = BitmapUtils.getPixelArray(model.original)
        // The algorithm works on the extracted pixel array, so nothing is drawn into
        // model.original here.
        val effect = SolteRiaAlgorithm(pixels, model.original.width, model.original.height, model.cookies, null)
        effect.setMaskBitmap(model.foregroundMask)
        effect.setTransparentGrid(true)
        effect.run()
        
        // Get bitmap from pool or create new one
        val result = bitmapPool.get(model.original.width, model.original.height, Bitmap.Config.ARGB_8888)
        // Every pixel of the pooled bitmap is overwritten, so whatever it held before does not
        // show through.
        result.setPixels(pixels, 0, model.original.width, 0, 0, model.original.width, model.original.height)
        return result
    }
}
