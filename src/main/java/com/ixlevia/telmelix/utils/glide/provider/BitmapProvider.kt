/*
 * Turns a miniature model into a bitmap, which may be null.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap

import app.model.MiniatureModel

fun interface BitmapProvider<in Model : MiniatureModel> {
    fun provide(model: Model): Bitmap?
}
