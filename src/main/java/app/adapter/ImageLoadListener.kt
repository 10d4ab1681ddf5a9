package app.adapter

import app.drawable.DrawableResource
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener (
    private val onResult: (DrawableResource?) -> Unit
) : RequestListener<DrawableResource> {
    override fun onResourceReady(
        resource: DrawableResource,
        model: Any,
        target: Target<DrawableResource>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        onResult(resource)
        // Returning false lets Glide still deliver the resource to the target; this listener only
        // observes.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<DrawableResource>,
        isFirstResource: Boolean
    ): Boolean {
        // A null result tells onResult that the load failed.
        onResult(null)
        return false
    }
}
