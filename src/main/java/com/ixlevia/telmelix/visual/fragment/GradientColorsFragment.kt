/*
 * Shows an editable list of gradient color stops in a vertical RecyclerView and sends new stops
 * and color changes through a child color picker dialog. When the view is created, it builds a
 * GradientStopAdapter and hands it to the activity-scoped view model. The adapter is seeded from a
 * stored gradient when the argument id is positive. The list is then bound to whatever adapter the
 * view model returns. Adapter callbacks drive scrolling and scroll locking, and picker results
 * come back through a fragment result listener and are applied to that same adapter.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.pager.GradientStopAdapter
import com.ixlevia.lib.R
import app.ui.binding.RecyclerScreenBinding as GradientColorsFragmentBinding
import com.ixlevia.telmelix.visual.components.gradient.GradientColorPickerDialog
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogsViewModel
import app.gradient2.GradientStop
import viewbinding.FragmentViewBindingFactory

class GradientColorsFragment: Fragment(R.layout.gradient_colors_fragment) {
    private val binding by FragmentViewBindingFactory.create(this, GradientColorsFragmentBinding::bind)
    private val viewModel: GradientDialogsViewModel by activityViewModels<GradientDialogsViewModel>()

    // Vertical layout manager whose scrolling can be switched on and off
    private fun createColorsLayoutManager() = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        private var scrollEnabled = true

        fun setScrollEnabled(enabled: Boolean) {
            scrollEnabled = enabled
        }

        // Scrolling happens only when the flag is set and the base manager also allows it, so
        // re-enabling never forces scrolling where it would otherwise be impossible.
        override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
    }
    private var colorsLayoutManager = createColorsLayoutManager()

    private fun onAddColorClick(view: View) = showColorPicker(0)

    private fun setupColorsList() {
            val initialStops = mutableListOf<GradientStop>()
            // A missing id reads as -1 and, like 0, skips seeding, so the adapter starts with an
            // empty stop list.
            val colorsId = requireArguments().getInt("ARG_GRADIENT_ID", -1)
            if (colorsId > 0) {
                val args = viewModel.getTextureById(colorsId).gradient
                // Each stored color becomes a new GradientStop with the same stop position and
                // color.
                initialStops += args.colors.map { GradientStop(it.threshold, it.color) }
            }
            val newAdapter = GradientStopAdapter(
                object : GradientStopAdapter.StopListener {
                    override fun onReset() {
                        showColorPicker(1)
                    }

                    // Types 2 and 3 scroll to the reported position, 4 and 5 lock and unlock list
                    // scrolling, and 1 scrolls to the last item; any other value is ignored.
                    override fun onStopsChanged(changeType: Int, position: Int) {
                        when (changeType) {
                            2 -> binding.recyclerView.scrollToPosition(position)
                            3 -> binding.recyclerView.scrollToPosition(position)
                            5 -> colorsLayoutManager.setScrollEnabled(true)
                            4 -> colorsLayoutManager.setScrollEnabled(false)
                            // The last index is itemCount - 1, for example 4 for five stops;
                            // job must be non-null here or the !! throws.
                            1 -> binding.recyclerView.scrollToPosition(
                                viewModel.job!!.itemCount - 1
                            )
                        }
                    }
                },
                ArrayList(initialStops)
           )

        // The adapter is stored before notifyCancelled runs and before binding, so the list shows the
        // view model's adapter rather than the local value.
        viewModel.job = newAdapter
        viewModel.notifyCancelled()

        colorsLayoutManager = createColorsLayoutManager()
        binding.recyclerView.layoutManager = colorsLayoutManager
        binding.recyclerView.adapter = viewModel.job
    }

    private fun showColorPicker(mode: Int) {
        GradientColorPickerDialog.show(
            childFragmentManager,
            mode,
            getSelectedPosition()
        )
    }

    private fun getSelectedPosition(): Int {
        // With no stops the picker gets -1; otherwise the value of getSelectedStopColor is passed
        // as the position.
        return if (viewModel.job!!.itemCount > 0) {
            viewModel.job!!.getSelectedStopColor()
        } else {
            -1
        }
    }

    private fun registerColorPickerResult() {
        // With this fragment as lifecycle owner, results are delivered only while it is at least
        // started.
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_COLOR_PICKER_DIALOG", this) { requestKey, bundle ->
            onColorPickerResult(requestKey, bundle)
        }
    }

    private fun onColorPickerResult(requestKey: String, bundle: Bundle) {
        // A bundle without an action reads as -1 and is ignored, and the safe calls skip both
        // actions when no adapter is held.
        when (bundle.getInt("RESULT_KEY_COLOR_ACTION", -1)) {
            0 -> viewModel.job?.addDefaultStop(bundle.getInt("RESULT_KEY_COLOR"))
            1 -> viewModel.job?.setSelectedStopColor(bundle.getInt("RESULT_KEY_COLOR"))
        }
    }

    private fun setupListeners() {
        binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(buttonView, isChecked) }
        binding.button.setOnClickListener { view -> onAddColorClick(view) }
    }

    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        viewModel.job?.setAutoDistribute(isChecked)
        // Only checking triggers redistribution; unchecking calls just setAutoDistribute(false).
        if (isChecked) viewModel.job?.redistributeStops()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is set up first so that the checkbox and button act on an adapter the view
        // model already holds.
        setupColorsList()
        setupListeners()

        registerColorPickerResult()
    }


}
