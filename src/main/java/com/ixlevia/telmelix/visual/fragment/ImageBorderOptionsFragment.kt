package com.ixlevia.telmelix.visual.fragment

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
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import listeners.ColorEventListener
import listeners.ColorPickerCallback

/**
 * Edits the border of the selected collage image: its width on a scroll bar and its colour in the
 * colour panel. The border drawable's pending state holds the border the image had: the width bar
 * changes the active one, apply copies it into the pending state, and cancel or back go back to it.
 */
class ImageBorderOptionsFragment : BaseOptionsFragment2<ImageDraggableView>(), ColorEventListener, ColorPickerCallback {

    private var startColor = 0
    private var colorChanged = false
    private val colorPicker: ColorPickerController by lazy {
        ColorPickerController(activity, colorPickerLayoutParams, this, view as ViewGroup, false).apply {
            setBackgroundColor(ThemeUtils.getColor(context, R.color.primary_background))
            setColorListener(this@ImageBorderOptionsFragment)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shadow_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initComponent()
        getComponent()?.let {
            startColor = it.borderDrawable.color
            // The pending state takes the current border, so cancel can go back to it.
            it.setBorderProgress(it.borderDrawable.borderWidth, 1)
        }
        setupRecyclerView()
    }

    override fun initComponent() {
        setComponent((getComponentProvider()?.getCurrentComponent() as? DraggableLayout)?.findSelectedView(ImageDraggableView::class.java))
    }

    private fun setupRecyclerView() {
        val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
        itemList.set(
            listOf(
                TintedIconItem(R.id.btn_back_menu, R.drawable.ic_back_button),
                TextImageItem(BorderViewIds.firstId, R.string.size, R.drawable.ic_border_size),
                TextImageItem(BorderViewIds.secondId, R.string.color, R.drawable.ic_border_fill)
            )
        )
        val fastAdapter = FastAdapter.with<IItem<out RecyclerView.ViewHolder>>(itemList)
        fastAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> requireActivity().onBackPressed()
                is TextImageItem -> when (item.identifier.toInt()) {
                    BorderViewIds.firstId -> showSizeOptions()
                    BorderViewIds.secondId -> showColorOptions()
                }
            }
            false
        }
        with(fastAdapter.getSelectExtension()) {
            isSelectable = true
            multiSelect = false
            selectByIdentifier(BorderViewIds.firstId.toLong(), true, false)
        }
        RecyclerUtils.setup(recyclerView, itemSpacing)
        recyclerView.adapter = fastAdapter
    }

    private fun showSizeOptions() {
        colorPicker.setVisible(false)
        val progress = getComponent()?.borderDrawable?.borderWidth ?: 0
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addScrollBarContainer(0, BorderViewIds.firstId, progress.toFloat())
        bottomBar.addApplyButton()
    }

    private fun showColorOptions() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
        colorPicker.show()
    }

    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        if (scrollBar.id == BorderViewIds.firstId) {
            getComponent()?.setBorderProgress(scrollBar.progress, 0)
        }
    }

    override fun onColorChanged(color: Int) {
        beginChange()
        getComponent()?.setFrameColor(color)
        colorChanged = true
        commitChange()
    }

    override fun onEditColor(selectedColor: Int, defaultColor: Int) {
        colorPicker.editColor(selectedColor, defaultColor)
    }

    override fun onSelectedColorClick() {
        colorPicker.showCustomColorPicker()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> {
                if (colorPicker.isCustomColorEditing()) {
                    colorPicker.confirmCustomColor()
                } else {
                    keepBorder()
                    requireActivity().onBackPressed()
                }
            }
            R.id.bottom_bar_cross_button -> {
                if (colorPicker.isCustomColorEditing()) {
                    colorPicker.cancelCustomColor()
                } else {
                    restoreBorder()
                    requireActivity().onBackPressed()
                }
            }
        }
    }

    /** Back leaves an open colour editor first; otherwise the border goes back to its start. */
    override fun onBackPressed(): Boolean {
        if (colorPicker.isCustomColorEditing()) {
            colorPicker.cancelCustomColor()
            return false
        }
        restoreBorder()
        colorPicker.setVisible(false)
        return true
    }

    private fun keepBorder() {
        getComponent()?.let {
            it.setBorderProgress(it.borderDrawable.borderWidth, 1)
            startColor = it.borderDrawable.color
        }
        colorChanged = false
        colorPicker.setVisible(false)
    }

    /** The width comes back from the pending state; the colour only if this panel changed it. */
    private fun restoreBorder() {
        getComponent()?.apply {
            setBorderProgress(borderDrawable.borderWidth, 2)
            if (colorChanged) setFrameColor(startColor)
        }
        colorChanged = false
    }

    companion object {
        fun newInstance() = ImageBorderOptionsFragment()
    }
}
