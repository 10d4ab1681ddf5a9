package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.SliderPanelBinding4
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.extensions.FloatRange
import com.ixlevia.telmelix.utils.extensions.applyRangeDefinition
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider
import com.ixlevia.telmelix.visual.viewmodel.LightningViewModel

/**
 * The lightning tool's controls (activity_lightning's controls layout): saturation, brightness and
 * contrast sliders that write the activity's LightningViewModel and follow it (reset, restored
 * operation).
 */
class LightningOptionsFragment : Fragment(R.layout.slider_panel4) {

    private val viewModel: LightningViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = SliderPanelBinding4.bind(view)
        binding.sliderFirst.bind { viewModel.setSaturation(it) }
        binding.sliderSecond.bind { viewModel.setBrightness(it) }
        binding.sliderThird.bind { viewModel.setContrast(it) }
        viewModel.settingsLiveData.observe(viewLifecycleOwner) { settings ->
            binding.sliderFirst.value = settings.saturation.toFloat()
            binding.sliderSecond.value = settings.brightness.toFloat()
            binding.sliderThird.value = settings.contrast.toFloat()
        }
    }

    private fun EnhancedSlider.bind(onUserValue: (Int) -> Unit) {
        applyRangeDefinition(FloatRange(-100f, 100f, 1f))
        addValueListener { _, value, fromUser -> if (fromUser) onUserValue(value.toInt()) }
    }
}
