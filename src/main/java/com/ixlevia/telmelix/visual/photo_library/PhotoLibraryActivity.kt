/*
 * Hosts a Pixabay gallery fragment, lets the user pick one image from it, downloads that image as
 * a bitmap and returns the URI of a saved JPEG copy as the activity result. The fragment reports
 * selections, cleared searches, errors and analytics events through the PxbListener callbacks, and
 * the activity swaps its bottom bar in response. The current selection is kept in
 * SelectedImageViewModel so it outlasts recreation; tapping the selected item again, or the bottom
 * bar button, starts the download. A Glide request that skips the memory cache is tried first, a
 * second Glide load runs if it fails, and saveAndShowBitmap then writes the file on the IO
 * dispatcher and finishes with RESULT_OK.
 */
package com.ixlevia.telmelix.visual.photo_library

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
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
import com.ixlevia.telmelix.utils.ContentRepository
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.activity_result_api.StoragePermissionHandler
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.PixabayGalleryFragment
import com.ixlevia.pixabay.PxbEvent
import com.ixlevia.pixabay.PxbListener
import app.glide.bitmap.ShimmerPlaceholder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import imagesearch.viewmodel.SelectedImageViewModel

class PhotoLibraryActivity : BaseActivity(), PxbListener {
    private val binding: ActivityPhotoLibraryBinding by ViewBindingProperty(this, ActivityPhotoLibraryBinding::inflate)
    private val viewModel: SelectedImageViewModel by viewModels()

    /**
     * When the permission is granted the callback resumes the download through
     * onStoragePermissionGranted, which assumes a selection still exists.
     */
    private val storagePermissionHandler = StoragePermissionHandler(this, 11000) {
        onStoragePermissionGranted()
    }

    /**
     * Events that carry a throwable are logged as errors only; other events go to analytics only
     * when the remote config flag is on, and every event is logged at info level.
     */
    override fun onEvent(event: PxbEvent) {
        if (event.throwable != null) {
            Logger2.logError(event.throwable!!)
        } else if ((AppCore.getTemplates().getConfig(false) as AppRemoteConfig).isPixabayFullAnalytic) {
            AppCore.logEventWithArgs(event.typeName, event.params)
        }
        Logger2.logInfo("event $event")
    }

    /**
     * A cleared search restores the bar with the Pixabay logo, while a fragment error leaves only
     * the apply button.
     */
    override fun onSearchCleared() {
        setupPixabayBottomBar()
    }

    override fun onError() {
        setupApplyBottomBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_library)
        ThemeHelper.applyCurrentTheme(this)
        setupToolbar()
        registerBackCallback()
        // The fragment manager restores the fragment on recreation, so adding it again here would
        // put a second gallery on top of the first.
        if (savedInstanceState == null) {
            addPixabayFragment()
        }
        setupPixabayBottomBar()
    }

    override fun onImageSelected(
        imageTag: String,
        imageItem: ImageItem
    ) {
        // Selection is a two-tap flow: the first tap highlights the item and stores it, and a
        // second tap on an equal item starts the download.
        if (viewModel.selectedItem == imageItem) {
            downloadSelectedImage()
        } else {
            findPixabayFragment()?.selectImage(imageItem.id)
            viewModel.selectedItem = imageItem
        }
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    private fun handleBackPress() {
        // The activity finishes with RESULT_CANCELED only when the fragment reports true; if it
        // returns false or the fragment is missing, the press is swallowed.
        if (findPixabayFragment()?.onBackPressed() == true) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun downloadSelectedImage() {
        if (viewModel.selectedItem != null) {
            // Saving to shared storage needs the storage permission up to Android 9
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !PermissionUtils.hasStoragePermission()) {
                storagePermissionHandler.launchWithoutPermissionCheck()
            } else {
                downloadImage(viewModel.selectedItem!!)
            }
        } else {
            // With nothing selected the activity closes without setting a result.
            finish()
        }
    }

    private fun downloadImage(imageItem: ImageItem) {
        // The listener returns true from both callbacks, so Glide treats the request as handled
        // and the submitted target never gets the bitmap; all work happens in the listener.
        Glide.with(this)
            .asBitmap()
            .load(imageItem.imageUrl)
            .skipMemoryCache(true)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    saveAndShowBitmap(resource!!)
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure the image is loaded again through loadBitmapForItem, which uses a
                    // normal request that may be served from the memory cache.
                    lifecycleScope.launch {
                        loadBitmapForItem(imageItem)
                    }
                    return true
                }
            })
            .submit()
    }

    private fun setupPixabayBottomBar() = binding.bottomBar.run {
        removeAllViews()
        val barHeight = resources.getDimensionPixelSize(R.dimen.photo_editor_bottom_bar_height)
        val buttonSize = resources.getDimensionPixelSize(R.dimen.photo_editor_button_size)
        // The bar is built left to right: a zero-width spacer of bar height, a spacer, the Pixabay
        // logo at button size, another spacer, then the apply button.
        addEmptyLayout(0, barHeight)
        addEmptyLayout(View.generateViewId())
        addSizedImageView(
            R.id.pixabay_btn,
            R.drawable.pixabay_logo,
            buttonSize,
            barHeight
        )
        addEmptyLayout(View.generateViewId())
        addApplyButton { onPixabayBarClick(it) }
    }

    private fun onPixabayBarClick(view: View) {
        downloadSelectedImage()
    }

    private fun setupApplyBottomBar() = binding.bottomBar.run {
        removeAllViews()
        addEmptyLayout()
        addApplyButton { onApplyBarClick(it) }
    }

    private fun onApplyBarClick(view: View) {
        downloadSelectedImage()
    }

    private fun loadBitmapForItem(item: ImageItem) {
        // The progress dialog shown here is closed in onLoadCleared, onLoadFailed or at the end of
        // saveAndShowBitmap.
        showProgress()
        Glide.with(this)
            .asBitmap()
            .load(item.imageUrl)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    saveAndShowBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    dismissProgressDialog()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    dismissProgressDialog()
                    // An error dialog appears only when there is no network connection; other
                    // failures close the progress dialog silently.
                    if (!ResourceUtils.hasInternetConnection(this@PhotoLibraryActivity)) {
                        SimpleDialogFragment.newBuilder()
                            .setTitleId(R.string.msg_data_connect_txt)
                            .setMessageId(R.string.msg_unknown_error_txt)
                            .build()
                            .show(this@PhotoLibraryActivity)
                    }
                }
            })
    }


    /**
     * The tag must match the one used in addPixabayFragment, otherwise lookups return null and
     * selection, back handling and highlighting do nothing.
     */
    private fun findPixabayFragment() =
        supportFragmentManager.findFragmentByTag("PixabayGalleryFragment") as? PixabayGalleryFragment

    private fun saveAndShowBitmap(bitmap: Bitmap): Unit {
        lifecycleScope.launch(Dispatchers.IO) {
            // If the temporary JPEG cannot be written, the progress dialog closes and the activity
            // stays open with no result.
            val bmpPath = FileIOTools.saveJpg2AppFilesFolder(bitmap) ?: run {
                dismissProgressDialog()
                return@launch
            }
            var path = FileIOTools.createMediaFile(null, null, ".jpeg")
            // When createMediaFile gives no URI, one is looked up in MediaStore for the same path,
            // so the result extra can still carry a URI.
            if (path.uri.isNullOrEmpty()) {
                val uri = FileUtils.getMediaStoreUri(this@PhotoLibraryActivity, path.path, true)
                path = PhotoPath.create(path.path, uri?.toString())
            }
            // The bitmap goes to the app files folder first and is then copied to the media file;
            // the temporary copy is removed afterwards.
            FileIOTools.copy(PhotoPath.create(bmpPath), path)
            FileIOTools.removeFile(this@PhotoLibraryActivity, bmpPath)
            dismissProgressDialog()

            val resultData = Intent().apply {
                putExtra("ARG_RESULT_URI", path.uri)
            }
            setResult(RESULT_OK, resultData)
            finish()
        }
    }


    private fun addPixabayFragment() {
        // Landscape always uses 5 columns; portrait fits as many columns as the screen width
        // allows, rounding down, e.g. 1080 px width with 300 px columns and 30 px spacing gives
        // 1080 / 330 = 3.27, so 3.
        val itemsInRow = if (AppCore.isLandscape()) {
            5
        } else {
            val gridPadding = resources.getDimensionPixelSize(R.dimen.grid_view_vertical_spacing)
            (resources.displayMetrics.widthPixels / (resources.getDimensionPixelSize(R.dimen.grid_view_column_width) + gridPadding).toFloat()).toInt()
        }
        // Maps each pack id to its display name; if two packs share an id, the later one replaces
        // the earlier entry.
        val categories = ContentRepository.getInstance().packs.associateByTo(HashMap(), { it.id }, { it.getDisplayName() })

        val fragment = PixabayGalleryFragment.newInstance(
            "YOUR_PIXABAY_API_KEY",
            categories,
            itemsInRow,
            R.drawable.ic_back_button,
            R.drawable.pic_empty,
            R.drawable.ic_apply,
            R.color.pixabay_back_icon_tint,
            -1,
            AppCore.getThemeId()
        )

        supportFragmentManager.beginTransaction()
            .add(
                R.id.main,
                fragment,
                "PixabayGalleryFragment"
            )
            .commit()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        // Without an action bar the toolbar setup stops after setSupportActionBar.
        with(supportActionBar ?: return) {
            setTitle(R.string.photo_library)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_button)
        }
    }

    private fun onStoragePermissionGranted() {
        downloadImage(viewModel.selectedItem!!)
    }

    companion object
}
