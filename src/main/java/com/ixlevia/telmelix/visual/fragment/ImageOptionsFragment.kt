/*
 * Shows the tool menu for the image selected in the current DraggableLayout and routes each tap to
 * a host callback, a child tool fragment placed in tools_subcontainer, or an inline opacity mode.
 * Opacity mode, tracked by isApplyMode, swaps the bottom bar for cross, scroll bar and apply, and
 * turns on item selection so the opacity item is highlighted. Leaving the mode clears the
 * selection and rebuilds the default bar. Back, apply and close first deal with a tool child or
 * the opacity mode, and show the list again once the child back stack is empty. The menu is
 * rebuilt from storage whenever a callback may change which picker items are allowed.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MainMenuItem
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.extensions.scrollIntoView
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.mikepenz.fastadapter.select.getSelectExtension
import listeners.BackPressHandler
import listeners.CloseListener
import listeners.ImageOptionsCallbacks
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

class ImageOptionsFragment : BaseOptionsFragment2<DraggableLayout>(), CloseListener {

    /**
     * Assigned in onViewCreated, so setRecyclerVisible must not run before the view exists.
     */
    private lateinit var recyclerViewContainer: ViewGroup

    /**
     * Read from the arguments; the value 2 makes buildMenuItems drop the zoom and hidden-in-pip
     * items.
     */
    private var startedFrom = 0
    /**
     * Set only when the host activity implements the interface, and cleared in onDestroyView;
     * every use is null-safe, so calls are skipped while it is null.
     */
    private var callbacks: ImageOptionsCallbacks? = null
    /**
     * Null when the layout has no selected ImageDraggableView; the opacity and template actions
     * then do nothing.
     */
    private var imageView: ImageDraggableView? = null

    /**
     * Created with the fragment rather than the view, so the same adapters are reattached to the
     * recycler view each time the view is created.
     */
    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with<IItem<out RecyclerView.ViewHolder>>(itemList)

    /**
     * True while the opacity scroll bar replaces the default bottom bar.
     */
    private var isApplyMode = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or non-Int argument falls back to 2, the same default newInstance uses.
        startedFrom = arguments?.get("ARG_STARTED_FROM") as? Int ?: 2
        recyclerViewContainer = view.findViewById(R.id.picker_container)

        // Must come after onAttach has set callbacks, since buildMenuItems filters items through
        // them.
        initComponent()

        setupItemClickListener()
        setupRecyclerView()
        resetBottomBar()
    }

    /**
     * Takes the current component from the provider, finds its selected image and fills the list.
     */
    override fun initComponent() {
        setComponent(getComponentProvider()?.getCurrentComponent() as? DraggableLayout)
        imageView = getComponent()?.findSelectedView(ImageDraggableView::class.java)
        itemList.set(buildMenuItems())
    }

    private fun setRecyclerVisible(visible: Boolean) {
        recyclerViewContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }


    private fun resetViewAlpha() {
        imageView?.viewAlpha = 255
    }


    private fun setupItemClickListener() {
        // TintedIconItem is only the back item, so it forwards to the activity's back handling;
        // the listener always returns false, so the click is not reported as consumed.
        fastAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> requireActivity().onBackPressed()
                is TextImageItem -> onItemSelected(item)
            }
            false
        }
    }

    private fun setupRecyclerView() {
        RecyclerUtils.setup(recyclerView, resources.getDimensionPixelSize(R.dimen.list_item_spacing))
        recyclerView.adapter = fastAdapter
        // With no animator, replacing the whole list via set() shows no change animations.
        recyclerView.itemAnimator = null
    }

    /**
     * Default bar for this menu: an empty layout followed by the apply button.
     */
    private fun resetBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Any tap while in opacity mode leaves the mode first; tapping opacity again then returns, so
     * a second tap toggles the mode off instead of entering it anew.
     */
    private fun onItemSelected(item: IItem<*>) {
        if (isApplyMode) {
            leaveApplyMode()
            if (item.identifier.toInt() == R.id.btn_opacity) {
                return
            }
        }

        when (item.identifier.toInt()) {
            R.id.btn_ratio -> showTemplateOptions()
            R.id.btn_border -> showBorderOptions()
            R.id.btn_position -> showImagePositioningOptions()
            R.id.btn_opacity -> {
                // The local name shadows the fastAdapter field; selection is enabled only here so
                // the opacity item can show as selected, and leaveApplyMode disables it again.
                val fastAdapter = fastAdapter.getSelectExtension()
                fastAdapter.allowDeselection = true
                fastAdapter.isSelectable = true
                item.isSelected = true
                fastAdapter.selectByIdentifier(item.identifier, false, false)
                enterApplyMode()
            }

            R.id.btn_zoom -> callbacks?.onZoomClick()
            R.id.btn_shadow -> showShadowOptions()
            // Each picker callback can change whether that picker is enabled, so the list is
            // rebuilt and scrolled toward its end after the call.
            R.id.filter_advanced_picker_button -> {
                callbacks?.onAdvancedPickerClick()
                itemList.set(buildMenuItems())
                recyclerView.scrollIntoView(itemList.adapterItemCount)
            }

            R.id.filter_cookie_picker_button -> {
                callbacks?.onCookiePickerClick()
                itemList.set(buildMenuItems())
                recyclerView.scrollIntoView(itemList.adapterItemCount)
            }

            R.id.flip_btn -> callbacks?.onFlipClick()
            R.id.btn_extra -> callbacks?.onExtraClick()
            // Rebuilt after toggling because the enabled pickers may have changed.
            R.id.btn_toggle -> {
                callbacks?.onToggleClick()
                itemList.set(buildMenuItems())
            }
        }
    }

    /**
     * Returns with no selected image; unlike border and shadow it leaves the menu list visible.
     */
    private fun showTemplateOptions() {
        val imageView = imageView ?: return
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.tools_subcontainer,
            ApplyTemplateFragment.newInstance(imageView.templateId, false),
            "ImageTemplateOptionsFragment"
        )
    }

    /**
     * The flag is set before the null check; the bar position is the view alpha's progress minus
     * 50, and onProgressChanged adds the 50 back before converting.
     */
    private fun enterApplyMode() {
        isApplyMode = true
        val imageView = imageView ?: return
        val progress = ImageDraggableView.toProgress(imageView.viewAlpha) - 50
        setupOpacityBar(progress)
    }

    /**
     * Replaces the default bar with cross, scroll bar at the given progress, and apply.
     */
    private fun setupOpacityBar(progress: Int) {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addScrollBar(0, 0, progress)
        bottomBar.addApplyButton()
    }

    /**
     * Disables selection and deselects what is selected so the opacity highlight disappears, then
     * restores the default bar.
     */
    private fun leaveApplyMode() {
        val fastAdapter = fastAdapter.getSelectExtension()
        fastAdapter.allowDeselection = false
        fastAdapter.isSelectable = false
        fastAdapter.deselectByItems(fastAdapter.selectedItems)
        isApplyMode = false
        resetBottomBar()
    }

    /**
     * Hides the menu list while the shadow tool is open; back or apply shows it again when the
     * back stack is empty.
     */
    private fun showShadowOptions() {
        setRecyclerVisible(false)
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.tools_subcontainer,
            ImageShadowOptionsFragment.newInstance(),
            "ImageShadowOptionsFragment"
        )
    }

    /**
     * Adds the positioning child only if none with this tag exists yet, so repeated taps do not
     * replace it; commitAllowingStateLoss does not throw if state was already saved.
     */
    private fun showImagePositioningOptions() {
        childFragmentManager.findFragmentByTag("ImagePositioningOptionsFragment")
            ?: run {
                childFragmentManager.beginTransaction()
                    .replace(R.id.tools_subcontainer, ImagePositioningOptionsFragment.newInstance(), "ImagePositioningOptionsFragment")
                    .commitAllowingStateLoss()
            }
    }

    fun showBorderOptions() {
        setRecyclerVisible(false)
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.tools_subcontainer,
            ImageBorderOptionsFragment.newInstance(),
            "ImageBorderOptionsFragment"
        )
    }

    /**
     * Starts from storage menu group 12 and removes items by rule: startedFrom 2 drops zoom and
     * hidden-in-pip, a disabled cookie picker drops its item, a disabled advanced picker drops its
     * item. With null callbacks both picker checks keep their items. The back item always comes
     * first, and each TextImageItem gets titleRes as its first argument, which is the identifier
     * onItemSelected matches against R.id values.
     */
    private fun buildMenuItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        val menuRes = AppCore.getStorage().getMenuItems(12)

        if (startedFrom == 2) {
            menuRes.removeAll { isExcludedForPip(it) }
        }

        callbacks?.isCookiePickerEnabled()?.let { if (!it) menuRes.removeAll { item -> isExcludedByUpgrade(item) } }
        if (callbacks?.isAdvancedPickerEnabled() == false) {
            menuRes.removeAll { item -> isExcludedByFaceDetection(item) }
        }

        items.add(TintedIconItem(R.id.btn_back_menu, R.drawable.ic_back_button, horizontalPadding = resources.getDimensionPixelSize(R.dimen.default_button_padding)))
        items += menuRes.map { TextImageItem(it.titleRes, it.iconRes, it.groupId) }

        return items
    }

    private fun isExcludedForPip(item: MainMenuItem): Boolean {
        val excludedTitles = listOf(R.id.btn_zoom, R.id.btn_hidden_in_pip)
        return item.titleRes in excludedTitles
    }

    private fun isExcludedByUpgrade(item: MainMenuItem): Boolean {
        return item.titleRes == R.id.filter_cookie_picker_button
    }

    private fun isExcludedByFaceDetection(item: MainMenuItem): Boolean {
        return item.titleRes == R.id.filter_advanced_picker_button
    }

    /**
     * A child that is a BackPressHandler decides first and always makes this return false, whether
     * or not it asks to be removed. A child that is not one falls through to the opacity-mode
     * check. True, meaning not handled here, is returned only when neither applies.
     */
    override fun onBackPressed(): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.tools_subcontainer)

        if (fragment != null && fragment is BackPressHandler) {
            val shouldRemove = fragment.onBackPressed()
            if (shouldRemove) {
                FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
                resetBottomBar()
                // The list returns only when no child back stack entries remain.
                if (childFragmentManager.backStackEntryCount < 1) {
                    setRecyclerVisible(true)
                }
            }
            return false
        }

        if (isApplyMode) {
            leaveApplyMode()
            return false
        }

        return true
    }

    /**
     * Forwards to the current tool child when it is a BaseOptionsFragment2; otherwise nothing
     * happens.
     */
    override fun hideOverlays() {
        val fragmentById = childFragmentManager.findFragmentById(R.id.tools_subcontainer)
        (fragmentById as? BaseOptionsFragment2<*>)?.hideOverlays()
    }

    /**
     * Passes the result only to the current tool child, without calling super; with no child it is
     * dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        childFragmentManager.findFragmentById(R.id.tools_subcontainer)?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Cross only acts in opacity mode: it sets the view alpha to 255 rather than the value before
     * the mode, then leaves the mode.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_cross_button -> {
                if (isApplyMode) {
                    resetViewAlpha()
                    leaveApplyMode()
                }
            }
            R.id.bottom_bar_apply_button -> onApply()
        }
    }

    /** A child screen (the move panel) closes through here, so the bar is rebuilt for this menu. */
    override fun onClose() = onApply()

    /**
     * Opacity is already written live while dragging, so apply only leaves the mode. Otherwise it
     * closes the current tool child, rebuilds this menu's bar and shows the list again once the
     * back stack is empty.
     */
    override fun onApply() {
        if (isApplyMode) {
            leaveApplyMode()
        } else {
            childFragmentManager.findFragmentById(R.id.tools_subcontainer)?.let {
                FragmentTransactions.removeFragmentNow(childFragmentManager, it)
                resetBottomBar()
                if (childFragmentManager.backStackEntryCount < 1) {
                    setRecyclerVisible(true)
                }
            }
        }
    }

    /**
     * Writes the alpha to the view on every change: bar progress 30 becomes toBorderSize(80), and
     * the result is stored as viewAlpha.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        scrollBar.apply {
            val alpha = ImageDraggableView.toBorderSize(progress + 50)

            val imageView = this@ImageOptionsFragment.imageView ?: return
            imageView.viewAlpha = alpha
        }
    }


    /**
     * Only a host that implements ImageOptionsCallbacks receives menu actions; otherwise callbacks
     * stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ImageOptionsCallbacks) {
            callbacks = context
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callbacks = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_image_options, container, false)
    }

    companion object {

        /**
         * The default of 2 matches the fallback read in onViewCreated.
         */
        fun newInstance(startedFrom: Int = 2) = ImageOptionsFragment().apply {
            val bundle = Bundle()
            bundle.putInt("ARG_STARTED_FROM", startedFrom)
            arguments = bundle
        }
    }
}
