/*
 * Glide factory for SolteRiaPreviewModel-to-Bitmap loading. Every build call returns a fresh
 * ProviderBitmapLoader that shares this factory's renderer and cache.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import app.cache.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.ixlevia.telmelix.utils.glide.provider.PooledEffectRenderer
import app.model.SolteRiaPreviewModel

class CachedBitmapLoaderFactory(
        private val provider: PooledEffectRenderer,
        fileCache: ModelCache<in SolteRiaPreviewModel, Bitmap>?
) : ModelLoaderFactory<SolteRiaPreviewModel, Bitmap> {

    /**
     * Narrowed once so every built loader gets the same cache reference; with a null cache the
     * loaders render on every load.
     */
    private val modelCache = fileCache as? ModelCache<SolteRiaPreviewModel, Bitmap>

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SolteRiaPreviewModel, Bitmap> {
        return ProviderBitmapLoader(provider, modelCache)
    }

    override fun teardown() {}
}
