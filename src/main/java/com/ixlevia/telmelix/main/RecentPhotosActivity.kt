/*
 * Hosts the recent-photos fragment and turns what the user picks there into launches of other
 * screens. A tapped photo is loaded through LoadPhotoTask behind a progress dialog. A tapped video
 * is checked for existence and stored in the application's photo slot. Either way the
 * final-actions screen then opens with flags naming this screen as the source. Selected items feed
 * the collage and belnebex menu actions as a list of photo paths, while the back key and the
 * menu's visibility both follow the fragment's selection state.
 */
package com.ixlevia.telmelix.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.CollageActivity
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.PhotoPathSlot
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.LoadPhotoTask
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto
import com.ixlevia.telmelix.visual.FinalActionsActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.belnebex.utils.BelnebexUtils
import com.ixlevia.belnebex.visual.BelnebexActivity
import app.items.GalleryPhotoItem
import app.items.GalleryVideoItem
import binding.ActivityRecentPhotosBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RecentPhotosActivity : AppCompatActivity() {
    private val binding by ViewBindingProperty(this, ActivityRecentPhotosBinding::inflate)
    /**
     * Built lazily, once, on first use; the companion helper wires the dialog's cancel listener
     * back to this activity and its job.
     */
    private val progressDialog by lazy { createProgressDialog(this@RecentPhotosActivity) }

    /**
     * Job that cancelLoading cancels when the progress dialog is cancelled; while null, cancelling
     * only dismisses the dialog.
     */
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyCurrentTheme(this)
        ResourceUtils.applyLocale(this)

        // Overrides the isCancelable = true set in createProgressDialog, so the dialog is shown as
        // non-cancelable.
        progressDialog.isCancelable = false

        setupActionBar()
        // Both this and the back handler reach the fragment through recentPhotosFragment, which
        // looks it up by id on every access.
        setupItemClickListener()
        setupBackPressHandler()
    }

    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback(this) {
            // Leave selection mode first, only then leave the screen
            if (recentPhotosFragment.hasSelection()) {
                recentPhotosFragment.switchModeToActions()
            } else {
                ActivityNavigationHelper.onBackPressed(this@RecentPhotosActivity)
                finish()
            }
        }
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle(R.string.recent_photos)
            setHomeAsUpIndicator(R.drawable.ic_back_button)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Only selected items that are GalleryPhoto become entries; anything else is skipped, so two
     * photos and one video selected give a list of two, and no selection gives an empty list.
     */
    private fun getSelectedPhotoPaths(): java.util.ArrayList<PhotoPath> {
        val res = java.util.ArrayList<PhotoPath>()
        val selectedPhotos = recentPhotosFragment.selectedItems()
        val paths: MutableList<PhotoPath> = ArrayList()
        for (photoItem in selectedPhotos) {
            val photoPath = if (photoItem is GalleryPhoto) {
                PhotoPath.create(null, photoItem.uriToString())
            } else null
            photoPath?.let { paths.add(it) }
        }
        res.addAll(paths)

        return res
    }

    /**
     * Resolved from the fragment manager on each access rather than cached; the cast throws if the
     * id holds no fragment or one of another type.
     */
    private val recentPhotosFragment: RecentPhotosFragment
        get() = supportFragmentManager.findFragmentById(R.id.recent_photos) as RecentPhotosFragment

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recent_photo_actions_menu, menu)
        return true
    }

    /**
     * Recomputed from the fragment's current state each time the menu is prepared. Example: one
     * item selected with the load-photo button hidden shows collage, belnebex and clear; the same
     * selection with the button visible shows only clear.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val fragment: PhotosFragment = recentPhotosFragment
        val isLoadPhotoButtonVisible = fragment.isVisibleLoadPhotoButton
        val collage = menu.findItem(R.id.collage)
        // Collage and belnebex need a selection and a hidden load-photo button; clearing only
        // needs a selection.
        collage?.isVisible = !isLoadPhotoButtonVisible && fragment.hasSelection()
        val belnebex = menu.findItem(R.id.belnebex)
        belnebex?.isVisible = !isLoadPhotoButtonVisible && fragment.hasSelection()
        val clear = menu.findItem(R.id.clear_selection)
        clear?.isVisible = fragment.hasSelection()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The home arrow goes through onBackPressed, so it reaches the dispatcher callback and
            // leaves selection mode before leaving the screen.
            android.R.id.home -> onBackPressed()
            R.id.clear_selection -> recentPhotosFragment.clearSelection()
            R.id.collage -> {
                val collageIntent = Intent(this, CollageActivity::class.java).apply {
                    putExtra("IMAGE_PATH_LIST", getSelectedPhotoPaths())
                }
                startActivity(collageIntent)
            }
            R.id.belnebex -> {
                val belnebexIntent = Intent(this, BelnebexActivity::class.java)

                // Runs in the lifecycle scope, so nothing is launched if the activity is destroyed
                // first; the template is looked up from the same path list that goes into the
                // intent.
                lifecycleScope.launch {
                    val paths = getSelectedPhotoPaths()
                    belnebexIntent.putExtra("IMAGE_PATH_LIST", paths)
                    belnebexIntent.putExtra("SELECTED_TEMPLATE", BelnebexUtils.findTemplateForImages(paths))
                    startActivity(belnebexIntent)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        ActivityHelper.onActivityResume(this)
    }

    override fun onPause() {
        ActivityHelper.onActivityPause(this)
        super.onPause()
    }

    private fun setupItemClickListener() {
        // Only photo and video items trigger loading; a tap on any other item type does nothing
        // here.
        recentPhotosFragment.setOnItemClickListener { _, _, item, _ ->
            when (item) {
                is GalleryPhotoItem -> {
                    loadPhoto(item.galleryPhoto.uriToString())
                }
                is GalleryVideoItem -> {
                    loadVideo(item.galleryVideo.uriToString())
                }
            }
            false
        }
    }

    private fun loadPhoto(path: String) {
        // The dialog is shown in onStart and dismissed in both onSuccess and onError, so it closes
        // on either outcome; success opens the final-actions screen and error shows a toast.
        LoadPhotoTask(this, null, path, true, object : LoadPhotoTask.LoadPhotoTaskCallback {
            override fun onStart() {
                progressDialog.show(this@RecentPhotosActivity)
            }

            override fun onSuccess() {
                progressDialog.dismiss()

                val intent = Intent(this@RecentPhotosActivity, FinalActionsActivity::class.java).apply {
                    putExtra("INTENT_ACTIVITY_CLASS_NAME", RecentPhotosActivity::class.java.simpleName)
                    putExtra("IS_FROM_START_SCREEN", true)
                    putExtra("IS_FROM_RECENT_SCREEN", true)
                }
                startActivity(intent)
            }

            override fun onError() {
                progressDialog.dismiss()
                AppToast.show(
                    this@RecentPhotosActivity, R.string.incorrect_selected_file
                )
            }
        }).execute()
    }

    private fun loadVideo(path: String) {
        progressDialog.show(this)

        // The existence check runs on the IO dispatcher; if the uri does not exist, the dialog is
        // dismissed and nothing opens, with no message shown.
        lifecycleScope.launch(Dispatchers.IO) {
            val uri = Uri.parse(path)
            if (FileUtils.uriExists(this@RecentPhotosActivity, uri)) {
                // The video is stored as slot 1 in the application instance before the
                // final-actions screen is started.
                PSApplication.getInstance().setPhotoPathSlot(
                    PhotoPathSlot.create(1, PhotoPath.create(null, path))
                )
                val intent = Intent(this@RecentPhotosActivity, FinalActionsActivity::class.java).apply {
                    putExtra("INTENT_ACTIVITY_CLASS_NAME", RecentPhotosActivity::class.java.simpleName)
                    putExtra("IS_FROM_START_SCREEN", true)
                    putExtra("IS_FROM_RECENT_SCREEN", true)
                }
                startActivity(intent)
            }
            progressDialog.dismiss()
        }
    }

    companion object {
        /**
         * Takes the activity explicitly so the companion can reach its job; the dialog starts
         * cancelable here, and a cancel runs cancelLoading.
         */
        private fun createProgressDialog(activity: RecentPhotosActivity) = ProgressDialogFragment().apply {
            isCancelable = true
            setOnCancelListener { cancelLoading(activity, this) }
        }

        private fun cancelLoading(activity: RecentPhotosActivity, progressDialog: ProgressDialogFragment) {
            // With no job set, the safe call skips cancelling and the dialog is only dismissed.
            activity.job?.cancel()
            progressDialog.dismiss()
        }
    }

}
