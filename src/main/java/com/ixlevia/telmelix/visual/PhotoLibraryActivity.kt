/*
 * Hosts a Pixabay gallery fragment and turns the image the user picks into a saved JPEG whose URI
 * is returned as the activity result. onCreate builds the toolbar, the back handling, the gallery
 * and the bottom bar. Tapping an image once selects it, and tapping the same one again or a
 * bottom-bar item loads it through Glide. The loaded bitmap goes to saveBitmap, which writes a
 * temp JPEG, copies it to a media file and finishes with RESULT_OK. The selectedImage field links
 * selection to loading.
 */
package com.ixlevia.telmelix.visual

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.databinding.ActivityPhotoLibraryBinding
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.ScreenUtils
import com.ixlevia.telmelix.utils.TagRepository
import com.ixlevia.telmelix.utils.UriUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.ViewBindingDelegate
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.fragments.MessageDialog
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.PixabayGalleryFragment
import com.ixlevia.pixabay.PixabayListener
import com.ixlevia.pixabay.PxbEvent

import glide.GlideOptions

import kotlinx.coroutines.launch

import android.content.Intent
import android.net.Uri

class PhotoLibraryActivity : BaseActivity(), PixabayListener {
    private val binding by ViewBindingDelegate(this, ActivityPhotoLibraryBinding::inflate)
    /**
     * The last image tapped once in the gallery. It stays null until the first tap, and a
     * bottom-bar click while it is null just finishes the activity.
     */
    private var selectedImage: ImageItem? = null

    private fun setupPixabayGallery() {
        // Large screens get 5 columns. Otherwise the width is divided by the sum of the two
        // dimensions and truncated, so 1080 px over 200 + 16 px gives 5.
        val columns = if (AppCore.isLargeScreen()) {
            5
        } else {
            // Fit as many miniatures as the screen width allows
            val miniatureSpacing = resources.getDimensionPixelSize(2131166132)
            (resources.displayMetrics.widthPixels.toFloat() /
                (resources.getDimensionPixelSize(2131166130) + miniatureSpacing)).toInt()
        }
        val pixabayTags = TagRepository.getInstance().tags
        // A LinkedHashMap keeps the repository's tag order, and if two tags share an id, the later
        // name wins.
        val eventTags = LinkedHashMap<String, String>()
        for (tag in pixabayTags) {
            eventTags[tag.id] = tag.name
        }

        val galleryFragment = PixabayGalleryFragment.newInstance(
            "YOUR_PIXABAY_API_KEY", eventTags, columns,
            R.drawable.ic_back_button, R.drawable.pic_empty, R.drawable.ic_apply, 2131100700, -1,
            AppCore.isDarkTheme()
        )

        // Only called when there is no saved state, because after recreation the fragment manager
        // restores the fragment under GALLERY_TAG and adding it again would stack a second
        // gallery.
        supportFragmentManager.beginTransaction()
            .add(R.id.container, galleryFragment, GALLERY_TAG)
            .commit()
    }

    private fun registerBackPressedCallback() {
        // The callback takes every back press. The activity closes as cancelled only when the
        // fragment exists and its onBackPressed returns true. If the fragment is missing or
        // returns false, nothing happens here.
        onBackPressedDispatcher.addCallback(this) {
            getGalleryFragment()?.takeIf { it.onBackPressed() }?.let {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setTitle(R.string.choose_photo_from_library)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_back_button)
        }
    }

    override fun onPixabayEvent(event: PxbEvent) {
        event.error?.let {
            ur.a.a.e(it)
        } ?: run {
            // The cast throws if getConfig returns any other type. Tracking runs only for events
            // without an error and only while the remote flag is on.
            val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
            if (remoteConfig.isPixabayEventTrackingEnabled()) {
                AppCore.trackEvent(event.name, event.data)
            }
        }
        ur.a.a.a("event $event")
    }

    private fun fillBottomBarForPixabay() {
        // All views are removed first so that repeated calls from the fragment callbacks do not
        // pile up items. The icon is as tall as the bar spacing dimension and sits between two
        // generated-id views.
        binding.bottomBar.run {
            removeAllViews()
            val space = resources.getDimensionPixelSize(R.dimen.bottom_bar_space)
            val customIconWidth = resources.getDimensionPixelSize(R.dimen.pixabay_logo_width)
            val customIconHeight = space
            addEmptyLayout(0, space)

            var id = View.generateViewId()
            addViewWithId(id)

            addIcon(2131362294, R.drawable.pixabay_logo, customIconWidth, customIconHeight)

            id = View.generateViewId()
            addViewWithId(id)

            // Any bottom-bar item click loads the currently selected image.
            setOnItemClickListener { loadCurrentImage() }
        }
    }

    override fun onPixabayBottomBar() {
        fillBottomBarForPixabay()
    }

    /**
     * The texture variant shows just an empty layout but keeps the same click behaviour.
     */
    private fun fillBottomBarForPixabayTexture() {
        binding.bottomBar.run {
            removeAllViews()
            addEmptyLayout()
            setOnItemClickListener { loadCurrentImage() }
        }
    }

    override fun onPixabayTextureBottomBar() {
        fillBottomBarForPixabayTexture()
    }

    private fun loadCurrentImage() {
        // The field is copied to a local so the listener below keeps the item even if the
        // selection changes while loading.
        val selectedImage = selectedImage
        if (selectedImage == null) {
            finish()
            return
        }

        // The first attempt skips the memory cache and shows no progress. submit() needs no view
        // target because the listener handles the result.
        Glide.with(this)
            .asBitmap()
            .load(selectedImage.imageUrl)
            .skipMemoryCache(true)
            .apply(GlideOptions.createRequestOptions())
            .listener(object : RequestListener<Bitmap?> {
                // Returning true marks the result as handled by this listener.
                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    saveBitmap(resource!!)
                    return true
                }

                // Any failure here is retried once through loadImageItem, which adds progress and
                // an error dialog.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
                    // Fall back to a regular load with progress and error handling
                    lifecycleScope.launch {
                        loadImageItem(selectedImage)
                    }
                    return true
                }
            })
            .submit()
    }

    /**
     * The second attempt uses the memory cache. Progress is hidden on clear or failure, and on
     * success saveBitmap hides it.
     */
    private fun loadImageItem(selectedImage: ImageItem) {
        showProgress()
        Glide.with(this)
            .asBitmap()
            .load(selectedImage.imageUrl)
            .apply(GlideOptions.createRequestOptions())
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    saveBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    hideProgress()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    hideProgress()
                    // The dialog is skipped when the activity is already destroyed, since it
                    // cannot be shown then.
                    if (!FileUtils.isActivityDestroyed(this@PhotoLibraryActivity)) {
                        MessageDialog.builder()
                            .setTitle(R.string.warning)
                            .setMessage(R.string.out_of_memory)
                            .build()
                            .show(this@PhotoLibraryActivity)
                    }
                }
            })

    }

    /**
     * A second tap on the same item, checked with ==, loads it. A different item is highlighted in
     * the fragment and becomes the new selection.
     */
    override fun onImageSelected(imageTag: String, imageItem: ImageItem) {
        if (selectedImage == imageItem) {
            loadCurrentImage()
        } else {
            getGalleryFragment()?.selectItem(imageItem.id)
            selectedImage = imageItem
        }
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled if the activity is destroyed. The steps
     * are: temp JPEG, then media target, copy, temp removal, and finally the result.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        lifecycleScope.launch {
            val tempFile = FileIOTools.saveJpg2AppFilesFolder(bitmap)
            // If the temp JPEG cannot be written, the progress is hidden and the coroutine ends
            // without setting a result or finishing.
            if (tempFile == null) {
                hideProgress()
                return@launch
            }

            var mediaFile = FileIOTools.createMediaFile(null, null, ".jpeg")
            var filePath = mediaFile.uri
            // When the media file has no URI, one is derived from its path and the PhotoPath is
            // rebuilt, so copy below receives mediaFile.uri; without one, it ends as above.
            if (filePath == null || filePath.isEmpty()) {
                filePath = UriUtils.getContentUri(this@PhotoLibraryActivity, mediaFile.path, true)?.toString()
                mediaFile = PhotoPath.create(mediaFile.path, filePath)
                if (filePath == null) {
                    hideProgress()
                    return@launch
                }
            }

            FileIOTools.copy(tempFile, Uri.parse(mediaFile.uri))
            // The temp file is removed only after the copy has completed.
            FileIOTools.removeFile(this@PhotoLibraryActivity, tempFile)

            hideProgress()

            val intent = Intent()
            // Callers read the saved image's URI string from the ARG_RESULT_URI extra.
            intent.putExtra("ARG_RESULT_URI", mediaFile.uri)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_library)
        ScreenUtils.setupWindow(this)
        setupToolbar()
        registerBackPressedCallback()
        if (savedInstanceState == null) {
            setupPixabayGallery()
        }
        fillBottomBarForPixabay()
    }

    private fun getGalleryFragment(): PixabayGalleryFragment? {
        // as? gives null when no fragment has this tag or when it has another type, so callers
        // skip their work.
        return supportFragmentManager.findFragmentByTag(GALLERY_TAG) as? PixabayGalleryFragment
    }

    companion object {
        private const val GALLERY_TAG = "PixabayGalleryFragment"
    }
}
