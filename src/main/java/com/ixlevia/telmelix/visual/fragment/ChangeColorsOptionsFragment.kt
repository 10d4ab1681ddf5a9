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
import com.ixlevia.telmelix.visual.viewmodel.ChangeColorsViewModel

/**
 * The change-colours tool's settings panel (activity_change_colors' settings container): hue,
 * saturation and lightness sliders that write the activity's ChangeColorsViewModel and follow it
 * (reset, restored operation).
 */
class ChangeColorsOptionsFragment : Fragment(R.layout.slider_panel4) {

    private val viewModel: ChangeColorsViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = SliderPanelBinding4.bind(view)
        binding.sliderFirst.bind(FloatRange(-180f, 180f, 1f)) { viewModel.setHue(it) }
        binding.sliderSecond.bind(FloatRange(-100f, 100f, 1f)) { viewModel.setSaturation(it) }
        binding.sliderThird.bind(FloatRange(-100f, 100f, 1f)) { viewModel.setLightness(it) }
        viewModel.settingsLiveData.observe(viewLifecycleOwner) { settings ->
            binding.sliderFirst.value = settings.hue
            binding.sliderSecond.value = settings.saturation
            binding.sliderThird.value = settings.lightness
        }
    }

    private fun EnhancedSlider.bind(range: FloatRange, onUserValue: (Float) -> Unit) {
        applyRangeDefinition(range)
        addValueListener { _, value, fromUser -> if (fromUser) onUserValue(value) }
    }
}
