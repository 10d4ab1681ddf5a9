/*
 * Registry factory that creates a BitmapModelLoader on each build call and passes it this
 * factory's provider and optional cache, so every loader it produces shares them.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import app.cache.ModelCache
import app.model.MiniatureModel
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.ixlevia.telmelix.utils.glide.provider.BitmapProvider

class BitmapModelLoaderFactory<Model: MiniatureModel>(
    private val provider: BitmapProvider<Model>,
    modelCache: ModelCache<in Model, Bitmap>?
) : ModelLoaderFactory<Model, Bitmap> {
    private val modelCache = modelCache as ModelCache<Model, Bitmap>?

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Model, Bitmap> {
        // multiFactory is not used here because the loader needs no delegate loaders.
        return BitmapModelLoader(provider, modelCache)
    }

    override fun teardown() {
    }
}
