/*
 * Shows a grid of texture miniatures grouped in packs and lets the user pick one, add one from the
 * device gallery, open the add-ons store, delete custom textures and adjust a scroll-bar value.
 * Choices are reported through listener fields set by the host. Arguments built by createArgs
 * drive the layout: the background flag picks 7 or 5 as the column count given to the delegate and
 * adds the menu button, and other flags add the close button, the scroll bar and the back
 * callback. GalleryItemsDelegate is created lazily from the view binding, dropped in onDestroyView
 * and filled once per view in onResume. The fragment stays registered on the default EventBus from
 * onAttach to onDetach and forwards download events to the delegate.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.PopupMenuItem
import com.ixlevia.telmelix.databinding.FragmentGridRecyclerViewBottomBarBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PhotoPickerLauncher
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.extensions.createAddOnsExtras
import com.ixlevia.telmelix.visual.AddOnsTabs
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ContentListBuilder
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ItemsAdapterDelegate
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import viewbinding.FragmentViewBindingFactory
import app.cache.EffectTracker
import hw.EventBusProvider
import org.greenrobot.eventbus.EventBus
import app.model.StickerVar
import app.adapters.MiniaturePreviewItemA
import app.adapters.TintedIconItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.geometry.DownloadEvent
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import listeners.BackPressHandler
import wh.BackPressListener
import wh.CancelListener
import wh.ContentSelectionCallback
import listeners.CustomScrollBarListener
import listeners.FragmentCallbackC
import wh.IntCallback

/**
 * The fragment is its own click, scroll-value, back-press, popup-item and selection listener; its
 * layout is given by resource id through the Fragment constructor.
 */
class TextureOptionsFragment : Fragment(2131558705),
    View.OnClickListener,
    FragmentCallbackC,
    BackPressHandler,
    ContentSelectionCallback,
    OnItemClickListener {

    private val binding by FragmentViewBindingFactory.viewBinding(this) { FragmentGridRecyclerViewBottomBarBinding.bind(it) }
    /**
     * Read from the arguments on first access and then fixed for the fragment's life, even when
     * its view is recreated.
     */
    private val columnCountLazy by lazyUnsynchronized { resolveColumnCount() }
    private val itemClickListener = ItemClickHandler(this)
    /**
     * Cached delegate; set to null in onDestroyView because it holds the old view's RecyclerView,
     * so the next access builds a new one for the new view.
     */
    private var adapterLazy: GalleryItemsDelegate? = null
    /**
     * Current scroll-bar value: seeded from ARG_PROGRESS in onViewCreated, updated by the bar and
     * by setProgress, and compared with the argument in onBackPressed to detect a change.
     */
    private var progress = 0
    private var scrollBarContainer: ScrollBarContainer? = null
    /**
     * True once onResume has loaded content for the current view; reset in onDestroyView so that a
     * new view loads again.
     */
    private var isLoaded = false
    /**
     * Set when reloadIfResumed arrives before content is loaded, and consumed by onResume right
     * after loading.
     */
    private var hasPendingUpdate = false
    /**
     * Created only for background-type fragments, so every use goes through a null-safe call.
     */
    private var addButton: View? = null

    var selectionListener: IntCallback<Int>? = null
    private var scrollBarListener: FragmentCallbackC? = null
    private var customScrollBarListener: CustomScrollBarListener? = null
    private var cancelListener: CancelListener? = null
    private var backPressListener: BackPressListener? = null

    /**
     * The pack id passed on is AddOnsTabs.indexOf of the column count, so it depends on the 7 or 5
     * value, not on anything in the returned intent.
     */
    private val contentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        applyActivityResult(AddOnsTabs.indexOf(getColumnCount()), result.data)
    }

    /**
     * Only the first picked uri is used; an empty result is ignored.
     */
    private val permissionRequester = PhotoPickerLauncher(
        this,
        ImagePickRequest(this, 102) { uris ->
            if (uris.isNotEmpty()) {
                processGalleryResult(uris.first())
            }
        },
        true,
        "TextureOptions"
    )

    private fun getColumnCount(): Int = columnCountLazy

    /**
     * Builds the delegate on first use; this reads binding.recyclerView and requireActivity, so it
     * needs an attached fragment with a live view.
     */
    private fun getAdapterDelegate(): GalleryItemsDelegate =
        adapterLazy ?: createAdapterDelegate().also { adapterLazy = it }

    private fun createAdapterDelegate() = GalleryItemsDelegate(
        fragment = this,
        activity = requireActivity(),
        recyclerView = binding.recyclerView,
        colCount = getColumnCount(),
        itemClickListener = itemClickListener
    )

    /**
     * Example: ARG_IS_BACKGROUND_TYPE true gives 7; false, or no arguments at all, gives 5.
     */
    private fun resolveColumnCount(): Int {
        return if (arguments?.getBoolean(ARG_IS_BACKGROUND_TYPE, false) == true) 7 else 5
    }

    /**
     * After one texture is deleted, the button is first disabled and the selection re-resolved,
     * then re-enabled only if the HAS_CUSTOM_TEXTURES preference is still above zero.
     */
    private fun onDeleteConfirmed() {
        resetAddButton()
        addButton?.isEnabled = AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0
    }

    /**
     * After deleting all textures the button is left disabled.
     */
    private fun onDeleteAllConfirmed() {
        resetAddButton()
    }

    /**
     * Example: pack id -1 with HAS_CUSTOM_TEXTURES at 3 makes the button visible and enabled; any
     * other pack id hides and disables it.
     */
    private fun updateAddButtonState(packId: Int) {
        addButton?.apply {
            isEnabled = packId == -1 &&
                    AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0
            isVisible = packId == -1
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Column count for the grid layout itself, separate from getColumnCount. Landscape uses a
     * fixed integer resource; portrait divides the screen width by item size plus the small
     * dimension and truncates, e.g. 1080 / (200 + 16) = 5.
     */
    private fun computeItemColumns(): Int {
        return if (AppCore.isLandscape()) {
            resources.getInteger(2131427426)
        } else {
            val screenWidth = resources.displayMetrics.widthPixels
            val itemSize = resources.getDimensionPixelSize(2131166165) + AppCore.getDimenSmall()
            (screenWidth / itemSize.toFloat()).toInt()
        }
    }

    /**
     * finishLayout is called after all buttons are added. Without the scroll-bar flag an empty
     * layout takes its place and scrollBarContainer stays null, so setProgress then only stores
     * the value.
     */
    private fun setupBottomBar() {
        val bottomBar = binding.bottomBar
        if (arguments?.getBoolean(ARG_IS_BACKGROUND_TYPE, false) == true) {
            addButton = bottomBar.addMenuButton().apply {
                isEnabled = AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0
            }
        }
        if (arguments?.getBoolean(ARG_SHOW_CROSS_BUTTON, false) == true) {
            bottomBar.addCloseButton()
        }
        if (arguments?.getBoolean(ARG_SHOW_SCROLL_BAR, false) == true) {
            scrollBarContainer = bottomBar.addScrollBar(0, 0, progress)
        } else {
            bottomBar.addEmptyLayout()
        }
        bottomBar.finishLayout()
    }

    /**
     * Disables the add button and then re-checks the selected id, which may refer to a texture
     * that was just deleted.
     */
    private fun resetAddButton() {
        addButton?.isEnabled = false
        notifySelectionChanged()
    }

    private fun handleDownloadFailed(event: DownloadEvent) {
        getAdapterDelegate().onPackDownloaded(event)
    }

    /**
     * The store is opened for the tab matching this fragment's column count and is asked to close
     * its content dialog after a successful download; the result returns through contentLauncher.
     */
    private fun openTextureStore() {
        val intent = Intent(context, AddOnsSwipeyTabsActivity::class.java)
            .putExtras(createAddOnsExtras(getColumnCount()) { AddOnsTabs.indexOf(getColumnCount()) })
            .putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", true)
        contentLauncher.launch(intent)
    }

    private fun requestGalleryPermission() {
        permissionRequester.showMediaPicker()
    }

    /**
     * The context is taken before launching so it is not re-read inside the coroutine, which is
     * bound to the fragment's lifecycle scope. The path is resolved on the IO dispatcher and the
     * rest runs on the main thread. If the image cannot be opened, a toast is shown and nothing is
     * selected; otherwise read permission is granted, the path gets an id, and that id is
     * selected, scrolled to, reported and the add button enabled.
     */
    private fun processGalleryResult(uri: Uri) {
        val activity = requireContext()
        lifecycleScope.launch {
            val photoPath = withContext(Dispatchers.IO) {
                TextureRepository.resolvePath(activity, uri)
            }

            if (!EditableImage.canOpen(photoPath, activity.contentResolver)) {
                AppToast.show(binding.bottomBar, 2132017460)
                return@launch
            }

            FileIOTools.grantUriReadPermission(activity, uri)
            val id = TextureRepository.getInstance().findOrAddPath(photoPath)
            getAdapterDelegate().setSelectedId(id)
            getAdapterDelegate().scrollToSelection()
            selectionListener?.onValueSelected(id)
            addButton?.isEnabled = true
        }
    }

    /**
     * The callback is tied to this fragment's lifecycle; the boolean from onBackPressed is not
     * used here.
     */
    private fun registerBackCallback() {
        if (arguments?.getBoolean(ARG_ADD_BACK_CALLBACK, false) == true) {
            requireActivity().onBackPressedDispatcher.addCallback(this) { onBackPressed() }
        }
    }

    /**
     * Pops the back stack only when the back-callback flag is set; otherwise closing is left to
     * the host.
     */
    private fun closeFragment() {
        if (arguments?.getBoolean(ARG_ADD_BACK_CALLBACK, false) == true) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun applyActivityResult(packId: Int, data: Intent?) {
        getAdapterDelegate().onActivityResult(packId, data)
    }

    /**
     * Re-resolves the selected id after content changes. Example: selected id 12 was deleted and
     * resolveId returns -1, so the first default texture from getSortedTextures(true, false) is
     * taken and reported. If the id resolves unchanged nothing is reported, but the delegate is
     * still reset to it.
     */
    private fun notifySelectionChanged() {
        val originalId = getAdapterDelegate().getSelectedId()
        var newId = TextureRepository.resolveId(originalId)
        if (originalId != newId) {
            // The selected texture is gone, fall back to the first default one
            if (newId == -1) {
                // first() requires the sorted default list to be non-empty.
                newId = TextureRepository.getInstance().getSortedTextures(true, false).first().id
            }
            selectionListener?.onValueSelected(newId)
        }

        getAdapterDelegate().resetToDefault(newId)
    }

    private fun setupListeners() {
        val bottomBar = binding.bottomBar
        bottomBar.setOnClickListener(this)
        bottomBar.setOnValueChangeListener(this)
        bottomBar.setCustomScrollBarListener(customScrollBarListener)
    }

    private fun setupRecyclerView() {
        // Grid spacing uses the same item-size dimension that computeItemColumns divides by.
        RecyclerUtils.setupGrid(binding.recyclerView, computeItemColumns(), binding.recyclerView.resources.getDimensionPixelSize(2131166165))
    }

    /**
     * Before onResume has loaded content, the reset is deferred through hasPendingUpdate instead
     * of acting on an empty list.
     */
    fun reloadIfResumed() {
        if (isLoaded) {
            getAdapterDelegate().resetSelection()
        } else {
            hasPendingUpdate = true
        }
    }

    fun reloadPacks() {
        getAdapterDelegate().restoreDefaultIfEmpty()
    }

    fun setCustomScrollBarListener(listener: CustomScrollBarListener?) {
        customScrollBarListener = listener
    }

    fun setCancelListener(listener: CancelListener?) {
        cancelListener = listener
    }

    fun setBackPressListener(listener: BackPressListener?) {
        backPressListener = listener
    }

    fun setScrollBarListener(listener: FragmentCallbackC?) {
        scrollBarListener = listener
    }

    /**
     * Stores the value even when no scroll bar exists, so a later back press compares against it.
     */
    fun setProgress(quality: Int) {
        progress = quality
        scrollBarContainer?.setValueByIndex(quality)
    }

    private fun handleDownloadComplete(event: DownloadEvent) {
        getAdapterDelegate().handlePackEvent(event)
    }

    override fun onScrollValueChanged(value: Int) {
        getAdapterDelegate().onPackAvailable(value)
    }

    override fun onCustomScrollBarChanged(scrollBar: CustomScrollBar) {
        // Stored before forwarding so onBackPressed sees the latest value.
        progress = scrollBar.progress
        scrollBarListener?.onCustomScrollBarChanged(scrollBar)
    }

    /**
     * Popup items arrive with their menu id; the actual deletions happen in the dialogs, and the
     * callbacks run only after the user confirms.
     */
    override fun onItemClick(v: View?, menuId: Long) {
        when (menuId.toInt()) {
            R.id.menuDeleteTexture -> {
                val id = getAdapterDelegate().getSelectedId()
                TextureRepository.showDeleteTextureDialog(requireContext(), id, ::onDeleteConfirmed)
            }
            R.id.menuDeleteAll -> {
                TextureRepository.showDeleteAllDialog(requireContext(), ::onDeleteAllConfirmed)
            }
        }
    }

    /**
     * If the delegate's dismissPackContent handles the press, false is returned and the fragment
     * stays. Otherwise backPressListener is called only when the id or progress differ from the
     * arguments; e.g. opened with id 5 and progress 50, now id 5 and progress 60, it is called.
     * The fragment then closes and true is returned.
     */
    override fun onBackPressed(): Boolean {
        val isConsumed = getAdapterDelegate().dismissPackContent()
        if (isConsumed) {
            return false
        }

        val hasSelectionChanged = (arguments?.getInt(ARG_TEXTURE_ID, 0) ?: 0) != getAdapterDelegate().getSelectedId() ||
                (arguments?.getInt(ARG_PROGRESS, 0) ?: 0) != progress
        if (hasSelectionChanged) {
            backPressListener?.onBack()
        }
        closeFragment()

        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.applyBtn -> {
                val requestCode = "APPLY_REQUEST_CODE"
                // The host receives an empty bundle under the APPLY_REQUEST_CODE key; the
                // selection itself was already reported through selectionListener.
                setFragmentResult(requestCode, Bundle.EMPTY)
                closeFragment()
            }
            R.id.cancelBtn -> {
                cancelListener?.onCancel()
                closeFragment()
            }
            R.id.addMenuBtn -> {
                val menuItems = ArrayList<PopupMenuItem>()
                // The single-delete entry is offered only when the selected id is a custom
                // texture; delete-all is always offered.
                if (TextureRepository.isCustomId(getAdapterDelegate().getSelectedId())) {
                    menuItems.add(PopupMenuItem(R.id.menuDeleteTexture, R.drawable.ic_delete, 2132018634))
                }

                menuItems.add(PopupMenuItem(R.id.menuDeleteAll, R.drawable.ic_delete_all, 2132018635))
                BottomBarPopupMenuFragment.newInstance(menuItems).showPopup(childFragmentManager)
            }
        }
    }

    /**
     * Clearing the listeners keeps the host from being referenced after detach; unregistering
     * mirrors the register in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        EffectTracker.obtain().clearForClass(StickerVar::class.java)
        EventBus.getDefault().unregister(this)
        selectionListener = null
        scrollBarListener = null
        cancelListener = null
        backPressListener = null
    }

    /**
     * Delivered on the main thread because the handlers touch the delegate's views. Type 2 goes to
     * handleDownloadComplete and type 3 to handleDownloadFailed; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        when (event.type) {
            2 -> handleDownloadComplete(event)
            3 -> handleDownloadFailed(event)
        }
    }

    /**
     * Content is loaded once per view. If the pack that owns the initial id is not of this
     * fragment's type, the list opens at pack 0 with the same id.
     */
    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            val id = arguments?.getInt(ARG_TEXTURE_ID, -1) ?: -1
            val packToLoad = TextureRepository.getInstance().getPackIdOf(id)
            // updatePackType is given the pack and the column count; when it returns false,
            // loading falls back to pack 0.
            if (AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().updatePackType(packToLoad, getColumnCount())) {
                getAdapterDelegate().loadContent(id, packToLoad)
            } else {
                getAdapterDelegate().loadContent(id, 0)
            }
            // Applied after loadContent so a deferred reset acts on the loaded items.
            if (hasPendingUpdate) {
                hasPendingUpdate = false
                getAdapterDelegate().resetSelection()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before setupBottomBar so that a created scroll bar starts at this value.
        progress = arguments?.getInt(ARG_PROGRESS, 0) ?: 0
        registerBackCallback()
        setupRecyclerView()
        setupListeners()
        setupBottomBar()
        if (arguments?.getBoolean(ARG_IS_BACKGROUND_TYPE, false) == true) {
            // Only background-type fragments track pack changes, since only they have an add
            // button to update.
            getAdapterDelegate().setPackChangeListener { packId ->
                updateAddButtonState(packId)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Forces a new delegate and a fresh load for the next view.
        adapterLazy = null
        isLoaded = false
    }

    /**
     * Handles only the download and gallery pack buttons; returning false leaves the click
     * unconsumed so the adapter's other handling can still run.
     */
    class ItemClickHandler(private val fragment: TextureOptionsFragment) : eu.ItemClickListener {
        override fun invoke(
            v: View?,
            adapter: IAdapter<IItem<out RecyclerView.ViewHolder>>,
            item: IItem<out RecyclerView.ViewHolder>,
            position: Int
        ): Boolean {
            when (item.identifier.toInt()) {
                R.id.download_pack_btn -> fragment.openTextureStore()
                R.id.gallery_pack_btn -> fragment.requestGalleryPermission()
            }
            return false
        }
    }

    /**
     * Builds the item list for each pack and reports selection and reload back to the owning
     * fragment.
     */
    class GalleryItemsDelegate(
        private val fragment: TextureOptionsFragment,
        activity: FragmentActivity,
        recyclerView: RecyclerView,
        colCount: Int,
        itemClickListener: eu.ItemClickListener
    ) : ItemsAdapterDelegate(
        activity as BaseActivity,
        recyclerView,
        colCount,
        itemClickListener,
        null
    ) {

        override fun createItemList(contentType: Int, packId: Int): List<IItem<out RecyclerView.ViewHolder>> {
            val itemList = ArrayList<IItem<out RecyclerView.ViewHolder>>()
            // Example: pack 3 or pack -100 starts with a back button; pack 0 or -1 shows only
            // miniatures.
            val isSubtitle = packId > 0 || packId == -100

            if (isSubtitle) {
                itemList.add(TintedIconItem(R.id.back_button, R.drawable.ic_back_button))
            }

            ContentListBuilder.loadPackItems(contentType, packId).mapTo(itemList, ::MiniaturePreviewItemA)
            return itemList
        }

        override fun reloadContent() {
            // Any reload re-validates the selection, because the selected texture may have been
            // removed.
            fragment.notifySelectionChanged()
        }

        override fun onItemSelected(item: Miniature) {
            fragment.selectionListener?.onValueSelected(item.id)
        }
    }

    companion object {
        private const val ARG_TEXTURE_ID = "ARG_TEXTURE_ID"
        private const val ARG_PROGRESS = "ARG_PROGRESS"
        private const val ARG_IS_BACKGROUND_TYPE = "ARG_IS_BACKGROUND_TYPE"
        private const val ARG_SHOW_CROSS_BUTTON = "ARG_SHOW_CROSS_BUTTON"
        private const val ARG_SHOW_SCROLL_BAR = "ARG_SHOW_SCROLL_BAR"
        private const val ARG_ADD_BACK_CALLBACK = "ARG_ADD_BACK_CALLBACK"

        /**
         * Defaults show the scroll bar and add the back callback but no close button.
         */
        fun createArgs(
            textureId: Int,
            scrollBarProgress: Int,
            isBackgroundTexture: Boolean,
            showCrossButton: Boolean = false,
            showScrollBar: Boolean = true,
            addBackCallback: Boolean = true
        ): Bundle {
            val args = Bundle()
            args.putInt(ARG_TEXTURE_ID, textureId)
            args.putInt(ARG_PROGRESS, scrollBarProgress)
            args.putBoolean(ARG_IS_BACKGROUND_TYPE, isBackgroundTexture)
            args.putBoolean(ARG_SHOW_CROSS_BUTTON, showCrossButton)
            args.putBoolean(ARG_SHOW_SCROLL_BAR, showScrollBar)
            args.putBoolean(ARG_ADD_BACK_CALLBACK, addBackCallback)
            return args
        }

        /**
         * The bundle should come from createArgs; every argument read falls back to a default when
         * a key is missing.
         */
        fun newInstance(bundle: Bundle): TextureOptionsFragment {
            val fragment = TextureOptionsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
