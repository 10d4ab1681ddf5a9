/*
 * Edits the shadow of the selected image through a two-item list, blur and opacity, where each
 * item swaps the bottom bar for a scroll bar bound to that property. Scroll changes are written
 * straight to the view, and each drag is bracketed by beginChange and commitChange. While the
 * fragment is open, the view shows its lamp in lamp mode and the host's controls are disabled
 * through EditingListener. Controls are re-enabled in onDestroyView, and back or hideOverlays
 * reset and hide the lamp.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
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
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.posters.utils.ColorUtils
import com.mikepenz.fastadapter.select.getSelectExtension
import listeners.EditingListener
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

class ImageShadowOptionsFragment : BaseOptionsFragment2<ImageDraggableView>() {

    /**
     * Set only when the host implements EditingListener; used to disable controls while open and
     * re-enable them on view destruction.
     */
    private var callbacks: EditingListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the lamp setup, since it sets the component that block uses.
        initComponent()

        getComponent()?.apply {
            updateLampPosition()
            setLampMode(true)
            isLampVisible = true
        }

        setupRecyclerView()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditingListener) {
            callbacks = context
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Re-enables host controls disabled in initComponent before dropping the reference.
        callbacks?.setControlsEnabled(true)
        callbacks = null
    }

    /**
     * Apply refreshes the lamp position and goes through activity back handling. Cross first turns
     * lamp mode off, then does the same.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> {
                getComponent()?.updateLampPosition()
                activity?.onBackPressed()
            }
            R.id.bottom_bar_cross_button -> {
                getComponent()?.setLampMode(false)
                getComponent()?.updateLampPosition()
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Resets and hides the lamp, then returns true, which lets a parent that checks the result
     * remove this fragment.
     */
    override fun onBackPressed(): Boolean {
        getComponent()?.apply {
            resetLamp()
            isLampVisible = false
            invalidate()
        }
        return true
    }

    /**
     * beginChange runs before the base handler and commitChange after it on stop, so the whole
     * drag is one change.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    /**
     * Blur uses the raw progress. Opacity adds 50 back to undo the offset from showOpacityOptions,
     * so bar progress 10 becomes progressToAlpha(60).
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        getComponent()?.apply {
            when (scrollBar.id) {
                ShadowViewIds.blurId -> {
                    setShadowSize(scrollBar.progress)
                    updateShadow()
                    invalidate()
                }
                ShadowViewIds.opacityId -> {
                    setShadowAlpha(ColorUtils.progressToAlpha(scrollBar.progress + 50))
                    invalidate()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shadow_options, container, false)
    }

    /**
     * Same lamp reset as back press, without reporting a result.
     */
    override fun hideOverlays() {
        getComponent()?.run {
            resetLamp()
            isLampVisible = false
            invalidate()
        }
    }

    /**
     * Builds fresh adapters each time the view is created; selection is single-choice with blur
     * selected at start, though its scroll bar appears only after a tap.
     */
    private fun setupRecyclerView() {

        val items = buildShadowMenuItems()

        val recyclerView = this.recyclerView
        RecyclerUtils.setup(recyclerView, resources.getDimensionPixelSize(R.dimen.list_item_spacing))

        val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
        itemList.set(items)

        val fastAdapter = FastAdapter.with<IItem<out RecyclerView.ViewHolder>>(itemList)

        fastAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> requireActivity().onBackPressed()
                is TextImageItem -> {
                    when (item.identifier.toInt()) {
                        ShadowViewIds.blurId -> showBlurOptions()
                        ShadowViewIds.opacityId -> showOpacityOptions()
                    }
                }
            }
            false
        }

        val fastAdapter2 = fastAdapter.getSelectExtension()
        fastAdapter2.isSelectable = true
        fastAdapter2.multiSelect = false
        fastAdapter2.selectByIdentifier(ShadowViewIds.blurId.toLong(), true, false)

        recyclerView.adapter = fastAdapter
    }

    private fun buildShadowMenuItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return listOf(
            TintedIconItem(R.id.btn_back_menu, R.drawable.ic_back_button, horizontalPadding = resources.getDimensionPixelSize(R.dimen.default_button_padding)),
            TextImageItem(ShadowViewIds.blurId, R.string.blur, R.drawable.ic_blur),
            TextImageItem(ShadowViewIds.opacityId, R.string.opacity, R.drawable.ic_opacity)
        )
    }

    /**
     * Resets the lamp of any previously held component before replacing it with the selected image
     * of the current layout. It then disables host controls, which relies on onAttach having set
     * callbacks.
     */
    override fun initComponent() {
        val imageShadow = getComponent()

        imageShadow?.apply {
            resetLamp()
            isLampVisible = false
            invalidate()
        }

        setComponent((getComponentProvider()?.getCurrentComponent() as? DraggableLayout)?.findSelectedView(ImageDraggableView::class.java))
        callbacks?.setControlsEnabled(false)
    }

    /**
     * The scroll bar gets the given id so onProgressChanged can tell blur from opacity.
     */
    private fun setupScrollBar(id: Int, progress: Float) {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addScrollBarContainer(0, id, progress)
        bottomBar.addApplyButton()
    }

    private fun showBlurOptions() {
        // With no component the bar starts at 0.
        val currentShadowSize = getComponent()?.shadowSize?.toFloat() ?: 0f
        setupScrollBar(ShadowViewIds.blurId, currentShadowSize)
    }

    private fun showOpacityOptions() {
        val shadowAlpha = getComponent()?.shadowAlpha ?: 0
        // The progress is shifted down by 50, and onProgressChanged adds it back.
        val progress = ColorUtils.alphaToProgressFloat(shadowAlpha) - 50
        setupScrollBar(ShadowViewIds.opacityId, progress)
    }

    companion object {
        fun newInstance() = ImageShadowOptionsFragment()
    }
}
