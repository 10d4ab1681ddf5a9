package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.SliderPanelBinding4
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.extensions.applyRangeDefinition
import com.ixlevia.telmelix.utils.extensions.bindFloatLiveData
import com.ixlevia.telmelix.visual.viewmodel.ColorAdjustViewModel

/** The hue, saturation and temperature options of the HST tool, bound to the activity's ColorAdjustViewModel. */
class HSTOptionsFragment : Fragment(R.layout.slider_panel4) {

    private val viewModel: ColorAdjustViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = SliderPanelBinding4.bind(view)
        binding.sliderFirst.applyRangeDefinition(viewModel.hueSlider)
        binding.sliderFirst.bindFloatLiveData(viewLifecycleOwner, viewModel.hueStream)
        binding.sliderSecond.applyRangeDefinition(viewModel.saturationSlider)
        binding.sliderSecond.bindFloatLiveData(viewLifecycleOwner, viewModel.saturationStream)
        binding.sliderThird.applyRangeDefinition(viewModel.temperatureSlider)
        binding.sliderThird.bindFloatLiveData(viewLifecycleOwner, viewModel.temperatureStream)
    }
}
