package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.SelectableMiniatureItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.utils.MaskBitmapCache
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension

/**
 * The mask panel of the masked tools (blur, HSL, HST, sharpen, ...): the masks to pick from, the
 * slider of the tool's level (-50..50, labelled by the tool's formatter), and the brush and eraser
 * that correct the mask by hand. Every choice goes to the activity's MaskSettingsViewModel, which
 * the tool observes; apply leaves the panel.
 */
class MaskSettingsFragment : Fragment(R.layout.fragment_mask_settings) {

    private val viewModel: MaskSettingsViewModel by activityViewModels()
    private val maskItems = ItemAdapter<SelectableMiniatureItem>()
    private val maskAdapter = FastAdapter.with(maskItems)
    private var valueFormatter: ((Float) -> String)? = null
    private var valueLabel: TextView? = null
    private val backStackListener = MaskSettingsBackStackListener(this)

    /** Labels the level slider's value; the tool gives its own scale. */
    fun setValueFormatter(formatter: (Float) -> String) {
        valueFormatter = formatter
        if (valueLabel != null) updateValueLabel(viewModel.opacity)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun onDetach() {
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()

        val maskList = view.findViewById<RecyclerView>(R.id.mask_list)
        maskList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        maskList.adapter = maskAdapter
        maskAdapter.getSelectExtension().isSelectable = true
        maskAdapter.onClickListener = { _, _, item, _ ->
            viewModel.setMaskId(item.miniature.id)
            false
        }
        maskItems.set(MaskBitmapCache.getInstance().getMasks(args.getBoolean(ARG_TEXT_MASK)).map { SelectableMiniatureItem(it) })
        refreshSelection()

        valueLabel = view.findViewById(R.id.value_label)
        val valueBar = view.findViewById<SeekBar>(R.id.value_bar)
        val hideValueBar = args.getBoolean(ARG_HIDE_VALUE_BAR)
        valueBar.visibility = if (hideValueBar) View.GONE else View.VISIBLE
        valueLabel?.visibility = valueBar.visibility
        valueBar.max = 100
        valueBar.progress = (viewModel.opacity + 50).toInt()
        updateValueLabel(viewModel.opacity)
        valueBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                viewModel.setOpacity(progress - 50f)
                updateValueLabel(progress - 50f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })

        val bottomBar = view.findViewById<BottomBar>(R.id.bottom_bar)
        bottomBar.removeAllViews()
        bottomBar.addBrushButton { viewModel.setBrushMode(MCBrush.Mode.DRAW) }
        bottomBar.addEraserButton { viewModel.setBrushMode(MCBrush.Mode.ERASE) }
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton { parentFragmentManager.popBackStack() }
    }

    override fun onDestroyView() {
        valueLabel = null
        super.onDestroyView()
    }

    private fun updateValueLabel(value: Float) {
        valueLabel?.text = valueFormatter?.invoke(value) ?: value.toInt().toString()
    }

    /** Marks the mask the tool uses now in the list. */
    private fun refreshSelection() {
        val select = maskAdapter.getSelectExtension()
        select.deselect()
        select.selectByIdentifier(viewModel.maskSettings.maskId.toLong(), false, false)
    }

    companion object {
        private const val ARG_TEXT_MASK = "ARG_TEXT_MASK"
        private const val ARG_HIDE_VALUE_BAR = "ARG_HIDE_VALUE_BAR"

        /**
         * A text mask leaves out the primary (whole picture) mask; hideValueBar drops the level
         * slider for tools that have none.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(isTextMask: Boolean, hideValueBar: Boolean = false) = MaskSettingsFragment().apply {
            arguments = bundleOf(ARG_TEXT_MASK to isTextMask, ARG_HIDE_VALUE_BAR to hideValueBar)
        }

        /** Back on top of the back stack (after the mask was corrected), the list shows the mask in use again. */
        @JvmStatic
        fun handleBackStackChanged(fragment: MaskSettingsFragment) {
            if (fragment.isVisible) fragment.refreshSelection()
        }
    }
}
