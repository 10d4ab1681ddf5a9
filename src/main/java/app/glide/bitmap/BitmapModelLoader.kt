/*
 * Adapts a MiniatureModel to Glide. Each load is served by a PreviewDataFetcher, which checks the
 * optional model cache and otherwise asks the BitmapProvider; BitmapModelLoaderFactory creates
 * this loader with its own provider and cache.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import app.cache.ModelCache
import app.model.MiniatureModel
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.ixlevia.telmelix.utils.glide.provider.BitmapProvider

class BitmapModelLoader<Model: MiniatureModel>(
    private val provider: BitmapProvider<Model>,
    modelCache: ModelCache<in Model, Bitmap>?
) : ModelLoader<Model, Bitmap> {
    /**
     * The cast from the contravariant parameter type gives the fetcher a cache that it can both
     * read Bitmaps from and write them to under a Model key.
     */
    private val modelCache = modelCache as ModelCache<Model, Bitmap>?

    override fun buildLoadData(
        model: Model,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap> {
        // ObjectKey(model) makes the model's equals and hashCode the Glide key; width, height and
        // options are not used, so every size maps to the same bitmap.
        return ModelLoader.LoadData(ObjectKey(model), PreviewDataFetcher(provider, modelCache, model))
    }

    override fun handles(model: Model): Boolean {
        return true
    }
}
