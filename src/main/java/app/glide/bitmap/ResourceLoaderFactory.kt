/*
 * Builds a PreviewModel loader from two stream loaders obtained through Glide, one for URLs and
 * one for asset URIs read through the app's AssetManager. It hands both to BitmapModelLoader2
 * together with the shared ImageCache instance.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import android.net.Uri
import app.model.PreviewModel
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.UrlLoader
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ImageCache
import java.io.InputStream

class ResourceLoaderFactory : ModelLoaderFactory<PreviewModel, Bitmap> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<PreviewModel, Bitmap> {
        // Requesting the GlideUrl to InputStream loader from multiFactory reuses whatever network
        // loader is registered with Glide.
        val glideUrlLoader: ModelLoader<GlideUrl, InputStream> =
            multiFactory.build(GlideUrl::class.java, InputStream::class.java)
        val streamLoader = UrlLoader(glideUrlLoader)
        val assets = AppCore.getAppContext().assets
        val assetLoader: ModelLoader<Uri, InputStream> = AssetUriLoader.StreamFactory(assets).build(multiFactory)
        return BitmapModelLoader2(streamLoader, assetLoader, ImageCache.getInstance())
    }

    override fun teardown() {
    }
}
