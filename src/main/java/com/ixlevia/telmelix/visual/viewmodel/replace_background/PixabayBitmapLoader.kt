package com.ixlevia.telmelix.visual.viewmodel.replace_background

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.ixlevia.pixabay.ImageItem

// Blocks until the image is loaded, so it must not run on the main thread.
fun loadPixabayBitmap(context: Context, imageItem: ImageItem): Bitmap {
    // get() throws if the load fails. Skipping the memory cache means every call loads its own
    // bitmap.
    return Glide.with(context)
        .asBitmap()
        .load(imageItem.imageUrl)
        .skipMemoryCache(true)
        .submit()
        .get()
}
