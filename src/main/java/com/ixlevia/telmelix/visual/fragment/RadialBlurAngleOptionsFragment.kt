package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.SliderValuesBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.extensions.applyRangeDefinition
import com.ixlevia.telmelix.visual.viewmodel.RadialBlurViewModel
import kotlin.math.roundToInt

/**
 * The blur angle of the radial blur tool, bound to the activity's RadialBlurViewModel: the slider
 * follows the options, and a touch on it sets a new angle; the ends of the range are shown beside it.
 */
class RadialBlurAngleOptionsFragment : Fragment(R.layout.slider_values) {

    private val viewModel: RadialBlurViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = SliderValuesBinding.bind(view)
        val range = viewModel.sliderRange
        binding.slider.applyRangeDefinition(range)
        viewModel.optionsStream.observe(viewLifecycleOwner) { options ->
            // The angle set from the mask panel's slider is snapped to the slider's step.
            val value = ((options.angle / range.stepSize).roundToInt() * range.stepSize).coerceIn(range.min, range.max)
            if (binding.slider.value != value) binding.slider.value = value
        }
        binding.slider.addValueListener { _, value, fromUser ->
            if (fromUser) viewModel.updateOptions(angle = value)
        }
        binding.firstValueText.text = (range.min * 100).toInt().toString()
        binding.secondValueText.text = (range.max * 100).toInt().toString()
    }
}
