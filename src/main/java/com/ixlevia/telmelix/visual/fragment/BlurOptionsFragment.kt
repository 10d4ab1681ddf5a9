package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.SliderValuesBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.extensions.applyRangeDefinition
import com.ixlevia.telmelix.utils.extensions.bindFloatLiveData
import com.ixlevia.telmelix.visual.viewmodel.BlurViewModel

/** The blur level of the blur tool, bound to the activity's BlurViewModel; the ends of the range are shown beside it. */
class BlurOptionsFragment : Fragment(R.layout.slider_values) {

    private val viewModel: BlurViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = SliderValuesBinding.bind(view)
        val range = viewModel.blurRange
        binding.slider.applyRangeDefinition(range)
        binding.slider.bindFloatLiveData(viewLifecycleOwner, viewModel.blurStream)
        binding.firstValueText.text = (range.min * 100).toInt().toString()
        binding.secondValueText.text = (range.max * 100).toInt().toString()
    }
}
