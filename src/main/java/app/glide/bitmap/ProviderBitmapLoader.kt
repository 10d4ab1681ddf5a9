/*
 * Builds Glide load data for SolteRiaPreviewModel. The model itself is the cache key, so equal
 * models share cached results, and each request gets a new ProviderBitmapFetcher holding the
 * shared renderer and cache.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import app.cache.ModelCache
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.ixlevia.telmelix.utils.glide.provider.PooledEffectRenderer
import app.model.SolteRiaPreviewModel

class ProviderBitmapLoader(
        private val provider: PooledEffectRenderer,
        fileCache: ModelCache<in SolteRiaPreviewModel, Bitmap>?
) : ModelLoader<SolteRiaPreviewModel, Bitmap> {

    private val modelCache = fileCache as? ModelCache<SolteRiaPreviewModel, Bitmap>

    override fun buildLoadData(model: SolteRiaPreviewModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<Bitmap> {
        return ModelLoader.LoadData<Bitmap>(ObjectKey(model), ProviderBitmapFetcher(provider, modelCache, model))
    }

    /**
     * Accepts every model of this type.
     */
    override fun handles(model: SolteRiaPreviewModel): Boolean {
        return true
    }
}
