package app.glide.bitmap

import android.content.Context
import android.widget.ImageView
import app.model.MiniatureModel
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

object GlideImageLoader {

    /**
     * Loads an image into an ImageView using a shared configuration.
     */
    @JvmStatic
    fun loadInto(
        requestManager: RequestManager,
        model: MiniatureModel,
        view: ImageView
    ) {
        // loadImmediate repeats this option chain with only IMMEDIATE priority added. Keep the two
        // chains in step.
        requestManager
            .load(model)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .into(view)
    }

    /**
     * Loads an image using a Glide request manager obtained from the context.
     */
    @JvmStatic
    fun loadWithContext(
        model: MiniatureModel,
        context: Context,
        view: ImageView
    ) {
        // The request follows the lifecycle of this context.
        val requestManager = Glide.with(context)
        loadInto(requestManager, model, view)
    }

    /**
     * Loads an image using a Glide request manager obtained from the view.
     */
    @JvmStatic
    fun loadWithView(
        model: MiniatureModel,
        view: ImageView
    ) {
        // The request follows the lifecycle of the fragment or activity that holds the view.
        val requestManager = Glide.with(view)
        loadInto(requestManager, model, view)
    }

    /**
     * Immediately loads an image into a specific ImageView using a provided Glide request manager.
     */
    fun loadImmediate(
        requestManager: RequestManager,
        model: MiniatureModel,
        view: ImageView
    ) {
        // Unlike the other entry points this has no @JvmStatic, so Java callers reach it through
        // INSTANCE.
        requestManager
            .load(model)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .into(view)
    }
}
