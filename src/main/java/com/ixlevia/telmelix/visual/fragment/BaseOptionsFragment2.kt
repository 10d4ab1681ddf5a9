package com.ixlevia.telmelix.visual.fragment

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.resources.DimenRes
import app.resources.R
import com.ixlevia.posters.history.BaseHistoryItem
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.data.PopupMenuItem
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import listeners.BackPressHandler
import listeners.CloseListener
import listeners.CustomScrollBarListener
import listeners.CustomScrollBarValueListener
import listeners.FragmentCallbackC
import listeners.SuspendableHost
import wh.FragmentHost
import wh.TextStartCallbacks

/**
 * Base of the option fragments that edit one component of the host editor (its selected layer).
 * The host hands the component through [FragmentHost.getCurrentComponent]; each edit is one undo
 * step, opened by [beginChange] and recorded by [commitChange] in the host's history.
 */
abstract class BaseOptionsFragment2<T> : Fragment(), View.OnClickListener, BackPressHandler,
    CustomScrollBarListener, CustomScrollBarValueListener, FragmentCallbackC {

    private var currentComponent: T? = null
    private var stateRestored = false

    fun getComponent(): T? = currentComponent

    fun setComponent(component: T?) {
        this.currentComponent = component
    }

    /** The same component, as most subclasses read and set it. */
    protected var component: T?
        @JvmName("componentValue") get() = currentComponent
        @JvmName("componentValue") set(value) {
            currentComponent = value
        }

    private val ownProgressDialog by lazy { ProgressDialogFragment() }

    /** The host's progress dialog (BaseActivity's), or this screen's own when the host has none. */
    val progressDialog: ProgressDialogFragment
        get() = baseActivity?.contentDialog ?: ownProgressDialog

    /** The host that holds the edited component: the parent fragment or else the activity. */
    fun getComponentProvider(): FragmentHost? = parentFragment as? FragmentHost ?: activity as? FragmentHost

    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    @Suppress("UNCHECKED_CAST")
    open fun initComponent() {
        setComponent(getComponentProvider()?.getCurrentComponent() as? T)
    }

    /** The host's selection changed: take the newly selected component. */
    open fun onSelectionChanged() {
        initComponent()
    }

    /** Hides what this option draws over the picture; by default the child option screens hide theirs. */
    open fun hideOverlays() {
        childFragmentManager.fragments.forEach { (it as? BaseOptionsFragment2<*>)?.hideOverlays() }
    }

    /** The host's history moved the edited element: the option screen re-reads its state; by default the child option screens do. */
    open fun onPrepareEditor() {
        childFragmentManager.fragments.forEach { (it as? BaseOptionsFragment2<*>)?.onPrepareEditor() }
    }

    /** The host cleared its selection; the component is kept. By default the child option screens are told. */
    open fun onSelectionCleared() {
        childFragmentManager.fragments.forEach { (it as? BaseOptionsFragment2<*>)?.onSelectionCleared() }
    }

    /** A value picked in the host (a size, a level); by default the child option screens take it. */
    open fun handleValue(value: Int) {
        childFragmentManager.fragments.forEach { (it as? BaseOptionsFragment2<*>)?.handleValue(value) }
    }

    /** The parent panel switched to another option; by default the child option screens hear of it. */
    open fun onChildOptionChanged(option: Int) {
        childFragmentManager.fragments.forEach { (it as? BaseOptionsFragment2<*>)?.onChildOptionChanged(option) }
    }

    /** Suspends until the host editor has loaded. */
    suspend fun awaitInit() {
        (activity as? SuspendableHost)?.awaitReady()
    }

    /** Suspends until the host editor has loaded, then takes its component. */
    suspend fun waitForComponent() {
        awaitInit()
        initComponent()
    }

    fun isStateRestored(): Boolean = stateRestored

    fun setStateRestored(restored: Boolean) {
        stateRestored = restored
    }

    @Suppress("UNCHECKED_CAST")
    private fun historyHost(): TextStartCallbacks<BaseHistoryItem>? = activity as? TextStartCallbacks<BaseHistoryItem>

    /** Opens an undo step of the given event ("COMMON", "ADD", "REMOVE"): the host keeps the component's state before the change. */
    fun beginChange(event: String = HISTORY_EVENT) {
        val host = historyHost() ?: return
        host.createHistoryItem(event)?.let { host.onBeforeHistoryChange(it) }
    }

    /** Closes the undo step opened by [beginChange]: the host pushes the before/after pair. */
    fun commitChange(event: String = HISTORY_EVENT) {
        val host = historyHost() ?: return
        host.createHistoryItem(event)?.let { host.onAfterHistoryChange(it) }
    }

    /** The host's bottom bar; the buttons and scroll bars added to it report to this fragment. */
    val bottomBar: BottomBar
        get() {
            val bar = view?.findViewById<BottomBar>(R.id.bottom_bar) ?: requireActivity().findViewById(R.id.bottom_bar)
            bar.setOnClickListener(this)
            bar.setCustomScrollBarListener(this)
            bar.setCustomScrollBarValueListener(this)
            bar.setOnValueChangeListener(this)
            return bar
        }

    /** Whether the host's bottom bar is there yet: the buttons added to it exist only after. */
    fun isBottomBarCreated(): Boolean =
        (view?.findViewById<BottomBar>(R.id.bottom_bar) ?: activity?.findViewById<BottomBar>(R.id.bottom_bar)) != null

    /** The host's bar goes back to the listeners it was built with (its context's, as BottomBar takes them), so what the host adds to it after this screen reports to the host. */
    override fun onDestroyView() {
        if (view?.findViewById<BottomBar>(R.id.bottom_bar) == null) activity?.findViewById<BottomBar>(R.id.bottom_bar)?.let {
            it.setOnClickListener(it.context as? View.OnClickListener)
            it.setCustomScrollBarListener(it.context as? CustomScrollBarListener)
            it.setCustomScrollBarValueListener(it.context as? CustomScrollBarValueListener)
            it.setOnValueChangeListener(it.context as? FragmentCallbackC)
        }
        super.onDestroyView()
    }

    override fun onStartTracking(scrollBar: CustomScrollBar) = onStartTrackingTouch(scrollBar)

    override fun onStopTracking(scrollBar: CustomScrollBar) = onStopTrackingTouch(scrollBar)

    override fun onValueChanged(scrollBar: CustomScrollBar) = onProgressChanged(scrollBar)

    /** A drag on a bottom bar scroll bar starts: one drag is one undo step. */
    open fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
    }

    open fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        commitChange()
    }

    /** A bottom bar scroll bar moved; by default the child option screens take the value. */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        childFragmentManager.fragments.forEach { (it as? BaseOptionsFragment2<*>)?.onProgressChanged(scrollBar) }
    }

    val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.recycler_view)

    /** The host's collage canvas (id layout), for the option screens that edit its layers. */
    var draggableLayout: DraggableLayout? = null

    /** Takes the host's collage canvas. */
    open fun loadLayoutFromActivity() {
        draggableLayout = activity?.findViewById(R.id.layout)
    }

    /** The bottom bar that this screen fills with its own buttons. */
    val bottomBarContainer: BottomBar
        get() = bottomBar

    /** Height of a row of the option lists that show one item a row (the layers). */
    val itemHeight: Int
        get() = resources.getDimensionPixelSize(com.ixlevia.telmelix.R.dimen.layers_menu_item_height)

    /** The option list's scroll state, kept while a nested level of options replaces the list. */
    private var listStateBeforeSubOptions: Parcelable? = null

    /** A nested level of this screen's options takes over the list: its scroll position is kept. */
    fun onEnterSubOptions() {
        listStateBeforeSubOptions = recyclerView.layoutManager?.onSaveInstanceState()
    }

    /** Back from the nested level: the list returns to where it was scrolled. */
    fun onExitSubOptions() {
        listStateBeforeSubOptions?.let { recyclerView.layoutManager?.onRestoreInstanceState(it) }
        listStateBeforeSubOptions = null
    }

    /** Where the colour panel (ColorPickerController) lies in this screen's root view: over the option list's container, at its size. */
    val colorPickerLayoutParams: ViewGroup.LayoutParams
        get() = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            intArrayOf(RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_RIGHT).forEach { addRule(it, R.id.recycler_view_container) }
        }

    /** Space between the items of the option lists. */
    val itemSpacing: Int
        get() = resources.getDimensionPixelSize(DimenRes.itemSpacing)

    /** Side of a miniature in the option grids. */
    val itemSize: Int
        get() = resources.getDimensionPixelSize(R.dimen.miniature_size)

    /** Columns of the option grids: as many miniatures as the screen's width holds, at least one. */
    val spanCount: Int
        get() = maxOf(1, resources.displayMetrics.widthPixels / itemSize)

    /** The option list's height (its width in landscape): spanCount miniatures with the spacing around each. */
    fun recyclerContainerSize(): Int = itemSize * spanCount + (spanCount + 1) * itemSpacing

    /**
     * The texture menu over the bottom bar: remove the texture (a custom one only) and remove all
     * custom textures. The pick comes back to this fragment as an [OnItemClickListener].
     */
    fun showTextureMenu(textureId: Int) {
        val items = ArrayList<PopupMenuItem>()
        if (TextureRepository.isCustomId(textureId)) {
            items.add(PopupMenuItem(R.id.remove, R.drawable.ic_delete, R.string.remove))
        }
        items.add(PopupMenuItem(R.id.remove_all, R.drawable.ic_delete_all, R.string.remove_all_textures))
        BottomBarPopupMenuFragment.newInstance(items).showPopup(childFragmentManager)
    }

    /** Asks, then deletes the custom texture; [onRemoved] runs after. */
    fun removeTexture(textureId: Int, onRemoved: () -> Unit) {
        TextureRepository.confirmDeleteTexture(requireContext(), textureId) { onRemoved() }
    }

    /** Asks, then deletes every custom texture; [onRemoved] runs after. */
    fun removeAllTextures(onRemoved: () -> Unit) {
        TextureRepository.confirmDeleteAll(requireContext()) { onRemoved() }
    }

    /** The panel's apply action; by default the panel closes. */
    open fun onApply() {
        closeFragment()
    }

    /** The panel's OK: what it picked is kept; by default the panel closes. */
    open fun dismissWithResult() {
        closeFragment()
    }

    /** Closes this option screen; a host panel that closes its option screens itself (the text menu, the sticker options) does, and shows its menu and bar again. */
    open fun closeFragment() {
        (parentFragment as? CloseListener)?.onClose() ?: FragmentTransactions.removeFragmentNow(parentFragmentManager, this)
    }

    override fun onClick(v: View) {
        closeFragment()
    }

    companion object {
        private const val HISTORY_EVENT = "COMMON"
    }
}
