/*
 * Builds a panel of three sliders for hue, lightness and saturation, each tied to a range and a
 * value stream from a view model shared with the activity. setupViews, run once from
 * onViewCreated, wires the sliders, the tap labels, a radio group of color modes and the label
 * observers in a single pass. The hue and lightness tracks get gradients once their width is
 * known. The saturation track shows a gradient from a gray to the color of the chosen radio
 * button, and updateTrackGradient repaints it on each choice.
 */
package com.ixlevia.telmelix.visual.fragment

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.ixlevia.telmelix.R
import app.binding.AdjustmentsPanelBinding as FragmentHslOptionsBinding
import com.ixlevia.telmelix.utils.extensions.applyRangeDefinition
import com.ixlevia.telmelix.utils.extensions.bindIntLiveData
import com.ixlevia.telmelix.utils.extensions.signedToString
import com.ixlevia.telmelix.visual.viewmodel.OptionsHSLViewModel
import by.kirich1409.viewbindingdelegate.viewBinding

class HSLOptionsFragment : Fragment(R.layout.fragment_hsl_options) {
    /**
     * The delegate binds lazily to the fragment's view, so it is usable only while that view
     * exists, from onViewCreated onward.
     */
    val binding by viewBinding(FragmentHslOptionsBinding::bind)

    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance and its
     * values outlive this fragment's view.
     */
    val viewModel: OptionsHSLViewModel by activityViewModels()

    private fun createHueGradient(width: Float): LinearGradient {
        // Colors and stops must have equal length, or LinearGradient throws
        // IllegalArgumentException.
        val hueColors = intArrayOf(
            -65530,     // Red
            -7168,      // Yellow
            -16734207,  // Green
            -16720657,  // Cyan
            -14187544,  // Blue
            -4718337    // Magenta
        )

        // Six evenly spaced stops: on a 300 px track, colors land at 0, 60, 120, 180, 240 and 300
        // px.
        val hueStops = floatArrayOf(
            0f,
            0.2f,
            0.4f,
            0.6f,
            0.8f,
            1f,
        )
        // The gradient spans exactly 0 to width, so MIRROR affects only pixels outside that span.
        return LinearGradient(
            0f, 0f,
            width, 0f,
            hueColors, hueStops,
            Shader.TileMode.MIRROR
        )
    }

    private fun createLightnessGradient(width: Float): LinearGradient {
        return LinearGradient(
            0f, 0f, width, 0f,
            Color.BLACK, Color.WHITE,
            Shader.TileMode.MIRROR
        )
    }

    private fun createColorGradient(width: Float, backgroundColor: Int): LinearGradient {
        // Fixed start color of the saturation track; the end is the color passed in.
        val grayColor = -8092540
        return LinearGradient(
            0f, 0f, width, 0f,
            grayColor, backgroundColor,
            Shader.TileMode.MIRROR
        )
    }

    private fun setupViews() {
        // Hue
        val hueSlider = binding.firstSlider
        // A view's width is zero before layout, so the gradient is built in doOnLayout. The same
        // shader goes on both track paints, so the gradient stays continuous on each side of the
        // thumb.
        hueSlider.doOnLayout { view ->
            val gradient = createHueGradient(view.width.toFloat())
            hueSlider.inactiveTrackPaint.shader = gradient
            hueSlider.activeTrackPaint.shader = gradient
        }
        hueSlider.labelBehavior = 2
        hueSlider.applyRangeDefinition(viewModel.hueRange)
        hueSlider.bindIntLiveData(this, viewModel.hueStream)
        binding.labelOne.setOnClickListener { viewModel.decreaseHue() }
        binding.labelFour.setOnClickListener { viewModel.increaseHue() }

        // Saturation
        val saturationSlider = binding.thirdSlider
        saturationSlider.labelBehavior = 2
        saturationSlider.applyRangeDefinition(viewModel.saturationRange)
        saturationSlider.bindIntLiveData(this, viewModel.saturationStream)
        binding.labelThree.setOnClickListener { viewModel.decreaseSaturation() }
        binding.labelSix.setOnClickListener { viewModel.increaseSaturation() }

        // Lightness
        val lightnessSlider = binding.secondSlider
        lightnessSlider.doOnLayout { view ->
            val gradient = createLightnessGradient(view.width.toFloat())
            lightnessSlider.inactiveTrackPaint.shader = gradient
            lightnessSlider.activeTrackPaint.shader = gradient
        }
        lightnessSlider.labelBehavior = 2
        lightnessSlider.applyRangeDefinition(viewModel.lightnessRange)
        lightnessSlider.bindIntLiveData(this, viewModel.lightnessStream)
        binding.labelTwo.setOnClickListener { viewModel.decreaseLightness() }
        binding.labelFive.setOnClickListener { viewModel.increaseLightness() }

        binding.radioGroup.check(R.id.radio_button_one)
        updateTrackGradient(-65530)

        // Each choice first sets the view model's color mode and then repaints only the saturation
        // track. MASTER reuses the first button's color.
        binding.radioGroup.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.radio_button_one -> {
                    viewModel.setColorMode(OptionsHSLViewModel.ColorMode.RED)
                    updateTrackGradient(-65530)
                }
                R.id.radio_button_two -> {
                    viewModel.setColorMode(OptionsHSLViewModel.ColorMode.YELLOW)
                    updateTrackGradient(-7168)
                }
                R.id.radio_button_three -> {
                    viewModel.setColorMode(OptionsHSLViewModel.ColorMode.GREEN)
                    updateTrackGradient(-16734207)
                }
                R.id.radio_button_four -> {
                    viewModel.setColorMode(OptionsHSLViewModel.ColorMode.CYAN)
                    updateTrackGradient(-16720657)
                }
                R.id.radio_button_five -> {
                    viewModel.setColorMode(OptionsHSLViewModel.ColorMode.BLUE)
                    updateTrackGradient(-14195480)
                }
                R.id.radio_button_six -> {
                    viewModel.setColorMode(OptionsHSLViewModel.ColorMode.MAGENTA)
                    updateTrackGradient(-720649)
                }
                R.id.radio_button_seven -> {
                    viewModel.setColorMode(OptionsHSLViewModel.ColorMode.MASTER)
                    updateTrackGradient(-65530)
                }
            }
        }

        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        // labelFour, labelSix and labelFive show the current values and also act as the increase
        // buttons.
        viewModel.hueStream.observe(viewLifecycleOwner) { binding.labelFour.text = it.signedToString() }
        viewModel.saturationStream.observe(viewLifecycleOwner) { binding.labelSix.text = it.signedToString() }
        viewModel.lightnessStream.observe(viewLifecycleOwner) { binding.labelFive.text = it.signedToString() }
    }

    private fun updateTrackGradient(color: Int) {
        val slider = binding.thirdSlider
        // Each call registers a new action, which runs at once if the slider is already laid out.
        // The width check skips a zero-width slider, and invalidate redraws the track because
        // changing a paint's shader does not redraw it.
        slider.doOnLayout { view ->
            if (slider.width > 0) {
                val gradient = createColorGradient(slider.width.toFloat(), color)
                slider.inactiveTrackPaint.shader = gradient
                slider.activeTrackPaint.shader = gradient
                view.invalidate()
            }
        }
    }

    /**
     * setupViews needs the inflated view and its binding, so it runs here and not in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }
}
