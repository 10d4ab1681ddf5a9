package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.SliderPanelBinding4
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.extensions.applyRangeDefinition
import com.ixlevia.telmelix.utils.extensions.bindFloatLiveData
import com.ixlevia.telmelix.visual.viewmodel.UnsharpMaskViewModel

/** The unsharp-mask options of the sharpen tool: radius, amount and threshold, bound to the activity's UnsharpMaskViewModel. */
class SharpenOptionsFragment : Fragment(R.layout.slider_panel4) {

    private val viewModel: UnsharpMaskViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = SliderPanelBinding4.bind(view)
        binding.sliderFirst.applyRangeDefinition(viewModel.range)
        binding.sliderFirst.bindFloatLiveData(viewLifecycleOwner, viewModel.radiusStream)
        binding.sliderSecond.applyRangeDefinition(viewModel.range)
        binding.sliderSecond.bindFloatLiveData(viewLifecycleOwner, viewModel.amountStream)
        binding.sliderThird.applyRangeDefinition(viewModel.range)
        binding.sliderThird.bindFloatLiveData(viewLifecycleOwner, viewModel.thresholdStream)
    }
}
