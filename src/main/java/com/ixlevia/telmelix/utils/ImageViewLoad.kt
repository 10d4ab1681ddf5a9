package com.ixlevia.telmelix.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads an image (a url, file path or uri) into this view with Glide. A placeholder of 0 shows
 * none; [circle] crops the image round, otherwise [centerCrop] makes it fill the view. [onLoaded]
 * gets the drawable once it is ready, before it is shown.
 */
fun ImageView.loadImage(
    source: Any?,
    placeholderRes: Int,
    circle: Boolean,
    centerCrop: Boolean,
    onLoaded: ((Drawable) -> Unit)? = null
) {
    var request = Glide.with(this).load(source)
    if (placeholderRes != 0) {
        request = request.placeholder(placeholderRes)
    }
    if (circle) {
        request = request.circleCrop()
    } else if (centerCrop) {
        request = request.centerCrop()
    }
    request.listener(object : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onLoaded?.invoke(resource)
            // False lets Glide still hand the drawable to the view.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean = false
    }).into(this)
}
