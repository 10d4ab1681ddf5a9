/*
 * Shows a staggered grid of art style packs and opens the chosen one in a text art editor or a
 * collage editor, depending on the content type read from the activity intent. onViewCreated
 * registers for EventBus events, builds the views, observes the view model's loading flag and
 * style id list, then asks it to load. A tap on an installed pack opens it and finishes the
 * activity; a tap on any other pack starts a download behind a loading dialog, and download events
 * on the main thread then open the pack or report the error. The scroll position is kept in a
 * companion field, so it carries over to the next instance of this fragment.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import datasource.CollageArtStyleContentSource
import datasource.TextArtStyleContentSource
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.net.NetworkConnectivityLiveData
import com.ixlevia.telmelix.utils.DeviceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.ArtCollageActivity
import com.ixlevia.telmelix.visual.EditorArtTextActivity
import com.ixlevia.telmelix.visual.adapter.StyleAdapter
import com.ixlevia.telmelix.visual.components.LoadingDialog
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import com.ixlevia.telmelix.visual.viewmodel.ArtStylesViewModel
import com.ixlevia.telmelix.visual.viewmodel.ArtStylesViewModelFactory
import packs.ContentRegistry
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import ui.geometry.DownloadEvent
import com.ixlevia.telmelix.visual.components.SpacingItemDecoration
import app.packs.BasePackManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArtStylesGridFragment : Fragment(R.layout.fragment_recycler_view_with_progress), OnItemClickListener {

    /**
     * The factory runs on the first access of viewModel, which happens in onViewCreated. By then
     * onCreate has already set contentType from the intent, so the matching content source is
     * used.
     */
    private val viewModel by viewModels<ArtStylesViewModel> {
        // 17 is the text art content type, everything else is collage art
        val source = when (contentType) {
            17 -> TextArtStyleContentSource.getInstance()
            else -> CollageArtStyleContentSource.getInstance()
        }
        ArtStylesViewModelFactory(source)
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var noDataText: View
    private lateinit var purchaseManager: BasePackManager
    private lateinit var styleAdapter: StyleAdapter

    /**
     * This one dialog instance is reused for every download, and cancelling it goes through
     * closeScreen.
     */
    private val loadingDialog = LoadingDialog()

    /**
     * Only the first list that is submitted scrolls to the last selected style; every later list
     * scrolls back to the top.
     */
    private var isFirstLoad = true
    /**
     * Last known connectivity state, used to reload the styles only when the device goes from
     * offline to online.
     */
    private var isAvailable = true
    /**
     * -1 means nothing has been selected yet; closeScreen only cancels a download when the id is
     * above zero.
     */
    private var selectedId = -1
    /**
     * 18 is the fallback when there is no activity or the CONTENT_TYPE extra is missing; it picks
     * the collage path.
     */
    private var contentType = 18

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentType = activity?.intent?.getIntExtra("CONTENT_TYPE", 18) ?: 18
    }

    override fun onDestroyView() {
        recyclerView.adapter = null
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so download events are delivered only
        // while a view exists.
        EventBus.getDefault().unregister(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        purchaseManager = BasePackManager.attach(activity)
        loadingDialog.setOnCancelListener {
            closeScreen()
        }

        progressBar = view.findViewById(R.id.progress_bar)
        noDataText = view.findViewById(R.id.no_data_text)

        setupKeyListener(view)
        setupAdapter()
        setupRecyclerView(view)

        // Restore scroll position
        if (savedLayoutState != null) {
            // The first-load callback in observeViewModel scrolls later and can move the list away
            // from this restored position.
            recyclerView.layoutManager?.onRestoreInstanceState(savedLayoutState)
        }

        observeViewModel()
        requestStyles()
    }

    private fun requestStyles() {
        viewModel.loadStyles()
    }

    private fun observeViewModel() {
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            progressBar.isVisible = isLoading
        }

        viewModel.styleIds.observe(viewLifecycleOwner) { styleIds ->
            noDataText.isVisible = styleIds.isEmpty()
            // An empty list shows the no-data text and a connection error rather than clearing the
            // adapter.
            if (styleIds.isEmpty()) {
                purchaseManager.showErrorMessage(R.string.connection_error)
            } else {
                val contentRegistry = AppCore.getPackManager<PackItem<*>, Any>()
                val ret = styleIds.map { contentRegistry.getPack(it) }
                styleAdapter.submitList(ret) {
                    // scroll to the last selected item on the first load
                    if (isFirstLoad) {
                        isFirstLoad = false

                        val lastSelectedStyleId = activity?.intent?.getIntExtra("LAST_SELECTED_STYLE_ID", 0) ?: 0
                        // An id at or below zero gives position 0; otherwise the position is the
                        // id's index in styleIds. For example, ids [5, 9, 12] with a last id of 9
                        // give position 1.
                        val lastSelectedStylePosition = if (lastSelectedStyleId <= 0) 0 else styleIds.indexOf(lastSelectedStyleId)
                        recyclerView.scrollToPosition(lastSelectedStylePosition)
                    } else {
                        recyclerView.scrollToPosition(0)
                    }
                }
            }
        }

        if (DeviceUtils.isNetworkStateSupported()) {
            // The current state is taken first, so if the first LiveData emission reports online
            // while the device was already online, it does not trigger a reload.
            isAvailable = ThemeUtils.isOnline(requireContext())
            NetworkConnectivityLiveData(requireContext()).observe(viewLifecycleOwner) { isOnline ->
                if (!isAvailable && isOnline) {
                    requestStyles()
                }
                isAvailable = isOnline
            }
        }
    }

    /**
     * Called from the back key and from cancelling the dialog. It cancels the selected pack's
     * download if one is running. It then closes the dialog and stays on this screen if the dialog
     * is showing; otherwise it goes back.
     */
    private fun closeScreen() {
        if (selectedId > 0 && PacksSystemDownloader.getInstance().isDownloading(selectedId)) {
            PacksSystemDownloader.getInstance().cancel(AppCore.getPackManager<PackItem<*>, Any>().getPack(selectedId))
        }

        if (loadingDialog.isVisible) {
            loadingDialog.dismissAllowingStateLoss()
        } else {
            activity?.onBackPressed()
        }
    }

    private fun setupAdapter() {
        styleAdapter = StyleAdapter()
        styleAdapter.listener = this
    }

    private fun setupRecyclerView(rootView: View) {
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            val spacing = resources.getDimensionPixelSize(R.dimen.stagger_spacing)
            // The column count comes from resources, so it can differ between device
            // configurations.
            val spanCount = resources.getInteger(R.integer.art_styles_columns)

            val staggeredGridLayoutManager = StaggeredGridLayoutManager(
                spanCount,
                StaggeredGridLayoutManager.VERTICAL
            )

            layoutManager = staggeredGridLayoutManager

            addItemDecoration(SpacingItemDecoration(spacing.toFloat()))

            // Disable change animations
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

            adapter = styleAdapter
        }
    }



    private fun setupKeyListener(rootView: View) {
        // The root view must be able to hold focus, or its key listener never receives the back
        // key.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                closeScreen()
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * The scroll state is stored in the companion before the activity finishes, so the next
     * instance of this fragment can restore it.
     */
    private fun selectStyle(id: Int) {
        // Save layout state
        savedLayoutState = recyclerView.layoutManager?.onSaveInstanceState()

        when (contentType) {
            17 -> EditorArtTextActivity.start(requireContext(), id)
            else -> ArtCollageActivity.start(requireContext(), id)
        }

        requireActivity().finish()
    }

    /**
     * The id argument is used as the pack id. The method returns false on every path.
     */
    override fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        selectedId = id.toInt()
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(selectedId)

        if (!pack.isInstalled()) {
            // Downloading requires a connection, so when offline the only result is an error
            // message.
            if (ThemeUtils.isOnline(context)) {
                // show progress dialog
                loadingDialog.show(activity)
                PacksSystemDownloader.getInstance().download(pack)
            } else {
                purchaseManager.showErrorMessage(R.string.connection_error)
            }
        } else {
            // the pack is installed, open it
            selectStyle(pack.packId)
        }

        return false
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // Type 3 opens the pack only if the id is valid and the pack now reports as installed, and
        // the dialog is dismissed first.
        if (event.type == 3) {
            // pack installed
            if (ContentRegistry.isPackIdValid(event.packId) && AppCore.getPackManager<PackItem<*>, Any>().getPack(event.packId).isInstalled) {
                loadingDialog.dismissAllowingStateLoss()
                selectStyle(event.packId)
            }
        } else if (event.type == 4) {
            // download failed
            loadingDialog.dismissAllowingStateLoss()
            // -100, 1006 and 1008 map to fixed messages. Any other code goes to the pack manager's
            // download error handler, with the code passed both as a string and as an int.
            val code: Int = event.errorCode
            if (code == -100) {
                purchaseManager.showErrorMessage(R.string.connection_error)
            } else if (code == 1006) {
                purchaseManager.showErrorMessage(R.string.not_enough_space_error)
            } else if (code == 1008) {
                purchaseManager.showErrorMessage(R.string.some_download_error)
            } else {
                purchaseManager.onDownloadError(code.toString(), event.packId, code, event.message)
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every instance of this fragment. It stays set
         * until clearSavedLayoutState is called or selectStyle overwrites it.
         */
        private var savedLayoutState: Parcelable? = null

        fun clearSavedLayoutState() {
            savedLayoutState = null
        }
    }
}
