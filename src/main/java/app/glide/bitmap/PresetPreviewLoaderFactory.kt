/*
 * Glide registry factory for PresetUriModel that builds a new PresetPreviewModelLoader on each
 * call, sharing one provider and optional cache across all the loaders it creates.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import app.cache.ModelCache
import app.model.PresetUriModel
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.ixlevia.telmelix.utils.glide.provider.PresetPreviewProvider

class PresetPreviewLoaderFactory(
    private val provider: PresetPreviewProvider,
    modelCache: ModelCache<in PresetUriModel, Bitmap>?
) : ModelLoaderFactory<PresetUriModel, Bitmap> {
    /**
     * Casting from the contravariant type lets loaders both read Bitmaps from the cache and put
     * Bitmaps into it.
     */
    private val modelCache = modelCache as ModelCache<PresetUriModel, Bitmap>?

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<PresetUriModel, Bitmap> {
        return PresetPreviewModelLoader(provider, modelCache)
    }

    override fun teardown() {
    }
}
