/*
 * Turns a PresetUriModel into Glide load data backed by a PresetPreviewFetcher; Glide calls
 * buildLoadData for each request, and the fetcher does the cache lookup and the preview
 * generation.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import app.cache.ModelCache
import app.model.PresetUriModel
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.ixlevia.telmelix.utils.glide.provider.PresetPreviewProvider

class PresetPreviewModelLoader(
    private val provider: PresetPreviewProvider,
    modelCache: ModelCache<in PresetUriModel, Bitmap>?
) : ModelLoader<PresetUriModel, Bitmap> {
    private val modelCache = modelCache as ModelCache<PresetUriModel, Bitmap>?

    override fun buildLoadData(
        model: PresetUriModel,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap> {
        // The model itself is the key through ObjectKey, so equal models share entries; the
        // requested size and options are ignored.
        return ModelLoader.LoadData(ObjectKey(model), PresetPreviewFetcher(provider, modelCache, model))
    }

    override fun handles(model: PresetUriModel): Boolean {
        return true
    }
}
