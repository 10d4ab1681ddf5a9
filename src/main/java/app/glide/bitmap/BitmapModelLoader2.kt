/*
 * Plugs PreviewModel into Glide's bitmap loading. Each request is keyed by the model itself and
 * fetched by a new UrlBitmapFetcher that shares this loader's URL loader, asset loader and
 * ImageCache.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.UrlLoader
import com.bumptech.glide.signature.ObjectKey
import com.ixlevia.telmelix.utils.ImageCache
import app.model.PreviewModel
import java.io.InputStream

class BitmapModelLoader2(
    private val urlLoader: UrlLoader,
    private val assetLoader: ModelLoader<Uri, InputStream>,
    private val modelCache: ImageCache
) : ModelLoader<PreviewModel, Bitmap> {

    override fun buildLoadData(model: PreviewModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<Bitmap> {
        return ModelLoader.LoadData<Bitmap>(ObjectKey(model), UrlBitmapFetcher(urlLoader, assetLoader, modelCache, model))
    }

    /**
     * Claims every model, so Glide always routes PreviewModel requests here.
     */
    override fun handles(model: PreviewModel): Boolean {
        return true
    }
}
