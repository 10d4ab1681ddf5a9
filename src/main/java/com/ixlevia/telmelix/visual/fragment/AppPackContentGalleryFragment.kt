/*
 * Shows a grid of the device's photos for one pack and opens a picked photo as a project.
 * Arguments from newInstance are read in onCreate. onViewCreated then builds the adapter, the list
 * and the photo subscription. GalleryViewModel supplies photo lists that replace the adapter's
 * data, and it reloads after albums change or storage permission is granted. A picked file goes to
 * LoadPhotoTask, and ProjectOpenCallback moves to MainMenuActivity on success. The browse and
 * camera clicks are handed to the host activity.
 */
package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.main.FileSelectionListener
import com.ixlevia.telmelix.main.PhotosFragment
import com.ixlevia.telmelix.utils.DeviceUtils
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.utils.LoadPhotoTask
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.AlbumsDialog
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.adapter.PhotosAdapter
import com.ixlevia.telmelix.visual.components.LoadingDialog
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.SpacingItemDecoration
import com.ixlevia.telmelix.visual.viewmodel.GalleryViewModel

class AppPackContentGalleryFragment : Fragment(), View.OnClickListener, FileSelectionListener {
    private lateinit var photosAdapter: PhotosAdapter
    private lateinit var recyclerView: RecyclerView

    private val viewModel: GalleryViewModel by viewModels()

    /**
     * Registered as a field initializer so it exists before the fragment is created; every result
     * is routed to onPermissionResult.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions -> onPermissionResult(this, permissions) }

    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Stays 0 when the argument is missing; it is passed on in clicks and in the SELECTED_PACK_ID
     * extra.
     */
    private var packId: Int = 0
    private var topOffset: Int = 0

    /**
     * Whichever layout is picked, its root must be a ConstraintLayout, or the cast in onCreateView
     * throws.
     */
    private val layoutResId: Int
        get() = if (DeviceUtils.isMr2OrHigher()) {
            R.layout.pack_content_gallery
        } else {
            R.layout.pack_content_gallery_pre_mr2
        }

    // Larger screens get extra grid columns
    private val columnCount: Int
        get() {
            val base = if (AppCore.isLandscape()) {
                resources.getInteger(R.integer.start_screen_columns_count_landscape)
            } else {
                resources.getInteger(R.integer.start_screen_columns_count_portrait)
            }
            // Branch order matters: a device reporting both large screen and large tablet gets
            // base + 1, not base + 2; for example, base 3 gives 4, and a large tablet alone gives
            // 5.
            return when {
                AppCore.isLargeScreen() -> base + 1
                PSApplication.isLargeTablet() -> base + 2
                else -> base
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-Int value falls back to 0 through the safe cast.
        packId = arguments?.get("ARG_PACK_ID") as? Int ?: 0
        topOffset = arguments?.get("ARG_TOP_OFFSET") as? Int ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutResId, container, false)
        constraintLayout = view as ConstraintLayout
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupAdapter must run before setupRecyclerView, which attaches photosAdapter, and before
        // subscribeToPhotos, whose observer writes to it.
        setupAdapter()
        setupRecyclerView(view)
        subscribeToPhotos()
        applyTopOffset()
    }

    private fun subscribeToPhotos() {
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed; each
        // emission replaces all items and jumps back to the top.
        viewModel.photos.observe(viewLifecycleOwner) { photos ->
            photosAdapter.setData(photos)
            recyclerView.scrollToPosition(0)
        }
        // Called after observe so the first loaded list reaches the adapter.
        viewModel.loadPhotos()
    }

    // Pushes the gallery list down in the motion layout's start state
    private fun applyTopOffset() {
        // Only a MotionLayout root gets the offset; with a plain ConstraintLayout this does
        // nothing, and only the start state's top margin is changed.
        val motionLayout = constraintLayout as? MotionLayout
        motionLayout?.getConstraintSet(R.id.start)?.setMargin(R.id.gallery_recycler_view, ConstraintSet.TOP, topOffset)
    }

    private fun setupAdapter() {
        photosAdapter = PhotosAdapter(
            requireContext(), columnCount, PhotosFragment.FragmentType.ALL, this, this
        ).apply {
            setSettingsTypes(listOf(2, 3, 1))
        }
    }

    private fun setupRecyclerView(view: View) {
        val spacing = resources.getDimensionPixelSize(R.dimen.main_screen_grid_spacing)
        // The getter is read once here for the grid; the adapter got its own reading in
        // setupAdapter, so both match only while orientation and screen checks stay the same.
        val columnCount = columnCount
        val layoutManager = GridLayoutManager(context, columnCount).apply {
            // Detaching the list hands its child views back to the shared pool.
            recycleChildrenOnDetach = true
        }

        recyclerView = view.findViewById<RecyclerView>(R.id.gallery_recycler_view).apply {
            this.layoutManager = layoutManager
            // No item animator, so full data swaps from setData show without change animations.
            this.itemAnimator = null
            adapter = photosAdapter
            addItemDecoration(SpacingItemDecoration(spacing.toFloat()))
            setBackgroundColor(ThemeUtils.getThemeColor(context, R.attr.colorPrimary))
            // Posted so the permission check runs once the list has been queued on the view's
            // message loop, not during view creation.
            post { requestPermissionIfNeeded(this@AppPackContentGalleryFragment) }
        }
    }

    /**
     * Opens the picked file: the photo holder is cleared and the selection is stored in
     * preferences before the task starts, and the last saved project path is reset.
     */
    override fun onFileSelected(path: String?, uri: String?, action: String?) {
        val loadingDialog = LoadingDialog().also {
            it.isCancelable = false
        }

        val listener = ProjectOpenCallback(loadingDialog, this)

        PhotoHolderManager.getInstance().clear()
        AppCore.getPreferences().putString("SELECTED_PATH", path)
        AppCore.getPreferences().putString("SELECTED_URI", uri)
        AppCore.getPreferences().putString("LAST_SAVED_PROJECT_PATH", "")

        LoadPhotoTask(this, path, uri, true, listener).execute()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.browse -> {
                val activity = this.activity
                // A host activity that does not implement the listener makes the click do nothing.
                if (activity is PackContentDialog.OnContinueActionsListener) {
                    activity.onBrowse(activity, packId)
                }
            }
            R.id.select_albums -> {
                // Without permission, the dialog is not opened; a grant only reloads the photos
                // through onPermissionResult, and the user must tap again to open the dialog.
                if (PermissionUtils.hasStoragePermissions()) {
                    showAlbumsDialog()
                } else {
                    PermissionUtils.requestStoragePermissions(requireActivity()) { activity ->
                        requestPermissionFromActivity(this, activity)
                    }
                }
            }
            R.id.camera -> {
                val activity = this.activity
                if (activity is PackContentDialog.OnContinueActionsListener) {
                    activity.onCamera(activity, packId)
                }
            }
        }
    }

    private fun showAlbumsDialog() {
        AlbumsDialog().show(childFragmentManager, object : AlbumsDialog.AlbumsChangeListener {
            override fun onAlbumsChanged() {
                // The gallery lists the checked albums' photos: it reloads.
                viewModel.loadPhotos()
            }
        })
    }

    /**
     * Holds the fragment directly, so each step runs against its current state when the task calls
     * back.
     */
    private class ProjectOpenCallback(
        private val loadingDialog: LoadingDialog,
        private val fragment: AppPackContentGalleryFragment
    ) : LoadPhotoTask.LoadPhotoTaskCallback {

        override fun onStart() {
            loadingDialog.show(fragment.activity)
        }

        override fun onSuccess() {
            // The task may finish after the fragment has left its activity; then nothing happens
            // and the loading dialog stays as it is.
            if (!fragment.isAdded) return
            val intent = Intent(fragment.requireActivity(), MainMenuActivity::class.java).apply {
                // The host's extras are copied first, so the SELECTED_PACK_ID put next replaces
                // any value of that key among them.
                fragment.requireActivity().intent.extras?.let { putExtras(it) }
                putExtra("SELECTED_PACK_ID", fragment.packId)
            }
            fragment.startActivity(intent)
            // The host activity is finished so the new screen replaces it.
            fragment.requireActivity().finish()
        }

        override fun onError() {
            // The loading dialog is dismissed so the user can pick another photo.
            loadingDialog.dismiss()
            Toast.makeText(fragment.context, R.string.cant_open_file, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(packId: Int, topOffset: Int): AppPackContentGalleryFragment =
            AppPackContentGalleryFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones read in onCreate.
                    putInt("ARG_PACK_ID", packId)
                    putInt("ARG_TOP_OFFSET", topOffset)
                }
            }

        private fun requestPermissionFromActivity(fragment: AppPackContentGalleryFragment, activity: Activity) {
            // The grant or denial comes back through permissionLauncher to onPermissionResult.
            fragment.apply { permissionLauncher.launch(PermissionUtils.getStoragePermissions()) }
        }

        private fun onPermissionResult(fragment: AppPackContentGalleryFragment, permissions: Map<String, Boolean>) {
            // Only an explicit true for the storage key reloads; a missing key or false leaves the
            // grid as it is.
            if (permissions[PermissionUtils.getStoragePermissionKey()] == true) {
                fragment.viewModel.loadPhotos()
            }
        }

        private fun requestPermissionIfNeeded(fragment: AppPackContentGalleryFragment) {
            // Asks only while storage permission is missing; a grant leads to a reload through the
            // launcher's result.
            if (!PermissionUtils.hasStoragePermissions()) {
                PermissionUtils.requestStoragePermissions(fragment.requireActivity()) { activity ->
                    onPermissionRequested(fragment, activity)
                }
            }
        }

        private fun onPermissionRequested(fragment: AppPackContentGalleryFragment, activity: Activity) {
            // Launches the same storage request as requestPermissionFromActivity, so both paths
            // end in onPermissionResult.
            fragment.apply { permissionLauncher.launch(PermissionUtils.getStoragePermissions()) }
        }
    }
}
