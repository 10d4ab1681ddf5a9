/*
 * Lets the user set a gradient's angle and colour stops in a full-screen dialog, then saves them
 * either as an edit of an existing gradient or as a new one. The ARG_GRADIENT_ID argument picks
 * the mode: a positive id that GradientManager reports as custom means editing, and anything else
 * means adding. The angle is held in the scroll bar's progress and can be set from the bar, the
 * preset buttons or the text field; each change rewrites the text field and redraws the preview
 * from the view model job's stops. The stops are edited in a child GradientColorsFragment, and
 * once the view model posts action 4 a listener on the job redraws the preview when stops change.
 * Applying calls the view model, and when its result arrives the dialog returns the action and id
 * as a fragment result and closes.
 */
package com.ixlevia.telmelix.visual.components.gradient

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.setFragmentResult
import com.ixlevia.lib.R
import com.ixlevia.lib.databinding.GradientDialogEditBinding
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.GradientColorsFragment
import app.gradient2.GradientInfo
import app.gradient2.GradientRenderer
import app.gradient2.GradientStop
import app.pager.GradientStopAdapter
import listeners.CustomScrollBarListener
import listeners.CustomScrollBarValueListener
import listeners.FragmentCallbackC
import by.kirich1409.viewbindingdelegate.viewBinding

class GradientDialogEdit : DialogFragment(R.layout.gradient_dialog_edit) {
    private val binding by viewBinding(GradientDialogEditBinding::bind)
    /**
     * Scoped to the activity, so the job, its stops and the result streams outlive this dialog's
     * view and survive recreation of the dialog.
     */
    private val viewModel by activityViewModels<GradientDialogsViewModel>()
    /**
     * Not cancelable, so the user cannot close it while the save is still running; it is dismissed
     * only when an action result arrives.
     */
    private val progressDialog = ProgressDialogFragment().apply { isCancelable = false }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Настройка диалога в полноэкранный режим
        setFullScreenLayout()

        // Настройка тулбара
        setupToolbar()

        // Настройка скроллбара (угол градиента)
        setupScrollBar()

        // Настройка кнопок угла (0°, 45°, …)
        setupAngleButtons()

        // Поле ввода угла
        setupAngleInput()

        // Кнопка применить
        setupApplyButton()

        // Добавим фрагмент цветов
        addColorsFragment(savedInstanceState)

        // Подписка на изменения стейта
        observeState()
    }

    private fun setFullScreenLayout() {
        // Without this the dialog window keeps its default wrap-content size instead of filling
        // the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun setupToolbar() = with(binding.toolbar) {
        // The edit title is used only when the id is positive and custom; a missing argument reads
        // as -1 and gets the custom-gradient title.
        title = if (requireArguments().getInt("ARG_GRADIENT_ID", -1) > 0 && GradientManager.isCustomGradientId(
                requireArguments().getInt(
                    "ARG_GRADIENT_ID",
                    -1
                )
            )
        ) {
            AppCore.getAppContext().resources.getString(R.string.edit_gradient_title)
        } else {
            AppCore.getAppContext().resources.getString(R.string.custom_gradient_title)
        }
        setNavigationOnClickListener { dismiss() }
    }

    private fun setupScrollBar() = with(binding.scrollBar) {
        setCustomScrollBarValueListener(object : CustomScrollBarValueListener {
            override fun onValueChanged(scrollBar: CustomScrollBar) {
                updateAngleText()
                updatePreview()
            }
        })
        setCustomScrollBarListener(object : CustomScrollBarListener {
            override fun onStopTracking(customScrollBar: CustomScrollBar) {
                updateAngleText()
                updatePreview()
            }

            override fun onStartTracking(customScrollBar: CustomScrollBar) {}
        })

        // Reacts only when the integer progress actually changes, so repeated callbacks with the
        // same value do not rewrite the text or rebuild the preview.
        val fragCallback = object : FragmentCallbackC {
            // Starts at -50 so the first callback runs the update unless the progress happens to
            // equal -50.
            private var lastProgress = -50
            override fun onProgressChanged(bar: CustomScrollBar) {
                bar?.let {
                    if (lastProgress != it.progress) {
                        lastProgress = it.progress
                        updateAngleText()
                        updatePreview()
                    }
                }
            }
        }
        setOnProgressChangeListener(fragCallback)

        setHintVisible(false)
        setDrawProgress(false)
        setMinValue(0)
        // Together with the minimum of 0 this gives the bar a 360-step span for degrees.
        setRange(360, 360)
        setCustomValue(true)

        // Values passed to setProgressValue are offset by -360, the same way setAngle does it. A
        // stored default of -45 is first wrapped to 315 and then passed as -45; a stored 90 is
        // passed as -270. Without an id the bar starts at -360, the value that 0° maps to.
        val angle = if (
            requireArguments().getInt("ARG_GRADIENT_ID", -1) > 0
        ) {
            var def = viewModel.getTextureById(requireArguments().getInt("ARG_GRADIENT_ID", -1)).gradient.defaultAngle
                .let {
                    if (it < 0) {
                        it + 360
                    } else {
                        it
                    }
                }
            (-360 + def).toFloat()
        } else {
            -360f
        }
        setProgressValue(angle)
    }

    private fun setupAngleButtons() = with(binding) {
        val angleClick = View.OnClickListener { v ->
            val angle = when (v.id) {
                R.id.angleBtn45 -> 45
                R.id.angleBtn90 -> 90
                R.id.angleBtn135 -> 135
                R.id.angleBtn180 -> 180
                R.id.angleBtn225 -> 225
                R.id.angleBtn270 -> 270
                R.id.angleBtn315 -> 315
                else -> 0
            }
            setAngle(angle)
        }
        firstButton.setOnClickListener(angleClick)
        seventhButton.setOnClickListener(angleClick)
        eighthButton.setOnClickListener(angleClick)
        secondButton.setOnClickListener(angleClick)
        thirdButton.setOnClickListener(angleClick)
        fourthButton.setOnClickListener(angleClick)
        fifthButton.setOnClickListener(angleClick)
        sixthButton.setOnClickListener(angleClick)
    }

    private fun setupAngleInput() = with(binding) {
        inputField.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done is consumed even when the text is not a valid angle, so the field keeps
                // focus and the keyboard stays open for a correction; the keyboard is hidden only
                // after a successful set.
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (setAngleFromInput(inputField.text.toString())) {
                        v?.let { hideKeyboard(it) }
                    }
                    true
                } else {
                    false
                }
            }

            private fun hideKeyboard(view: View) {
                view.clearFocus()
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        })
    }

    private fun setupApplyButton() = with(binding) {
        submitButton.setOnClickListener { onApplyClicked(it) }
        // Same edit-mode test as the toolbar: Save for an existing custom gradient, Apply all
        // otherwise.
        submitButton.text = if (
            requireArguments().getInt("ARG_GRADIENT_ID", -1) > 0 && GradientManager.isCustomGradientId(
                requireArguments().getInt(
                    "ARG_GRADIENT_ID",
                    -1
                )
            )
        ) {
            submitButton.resources.getString(R.string.save)
        } else {
            submitButton.resources.getString(R.string.applyAll)
        }
    }

    private fun addColorsFragment(savedInstanceState: Bundle?) {
        // On recreation the child fragment manager restores the colours fragment itself, so adding
        // it again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            val args = bundleOf(
                "ARG_GRADIENT_ID" to requireArguments().getInt("ARG_GRADIENT_ID", -1)
            )
            childFragmentManager.commit {
                setReorderingAllowed(true)
                add(R.id.fragmentContainer, GradientColorsFragment::class.java, args)
            }
        }
    }

    private fun observeState() {
        // Each result from resultsLiveData is passed through consume() before it reaches the
        // observer.
        val filteredLiveData = FilteredLiveData(viewModel.resultsLiveData) { it.consume() }
        filteredLiveData.observe(viewLifecycleOwner) { handleGradientState(it.content) }
    }

    private fun handleGradientState(result: GradientResult) {
        // Action 4 is the point at which the stop listener is attached to the job; other actions
        // are ignored here.
        if (result.action == 4) {
            registerColorsListener()
        }
    }

    private fun onApplyClicked(view: View) {
        // Nothing happens without a job or with fewer than two stops, since one stop cannot form a
        // gradient.
        val stops = viewModel.job?.stopsArray ?: return
        if (stops.size < 2) return

        progressDialog.show(this)

        if (requireArguments().getInt("ARG_GRADIENT_ID", -1) > 0 && GradientManager.isCustomGradientId(
                requireArguments().getInt(
                    "ARG_GRADIENT_ID",
                    -1
                )
            )
        ) {
            viewModel.editGradient(
                requireArguments().getInt("ARG_GRADIENT_ID", -1), getAngle(), stops,
                1, 1, GradientInfo.tileMode
            )
        } else {
            viewModel.addGradient(
                getAngle(), stops,
                1, 1, GradientInfo.tileMode
            )
        }

        // The dialog closes only after the view model reports back, so the caller gets the final
        // action and gradient id rather than the request.
        FilteredLiveData(viewModel.actionResults) { it.consume() }.observe(viewLifecycleOwner) {
            val result = it.content
            sendResult(result.action, result.gradientId)
            progressDialog.dismiss()
            dismiss()
        }
    }

    private fun sendResult(action: Int, gradientId: Int) {
        // The caller must listen on REQUEST_KEY_GRADIENT_DIALOG in the same fragment manager to
        // receive the action and id.
        setFragmentResult(
            "REQUEST_KEY_GRADIENT_DIALOG",
            bundleOf("RESULT_KEY_GRADIENT_ACTION" to action, "RESULT_KEY_GRADIENT_ID" to gradientId)
        )
    }

    // Вспомогательные методы

    private fun getAngle(): Float = binding.scrollBar.progress.toFloat()

    /**
     * Accepts 0 to 360 inclusive and returns false otherwise without touching the bar; 90 is
     * stored as progress value -270 and 0 as -360.
     */
    private fun setAngle(angle: Int): Boolean {
        if (angle < 0 || angle > 360) return false
        binding.scrollBar.apply {
            setCustomValue(true)
            setProgressValue((angle - 360).toFloat())
            invalidate()
        }
        return true
    }

    private fun setAngleFromInput(angleString: String): Boolean {
        return try {
            // Non-numeric text such as "abc" or an empty field throws NumberFormatException and
            // ends up as false, the same result as an out-of-range number like 400.
            setAngle(angleString.toInt())
        } catch (e: NumberFormatException) {
            false
        }
    }

    private fun updateAngleText() {
        // Drops any fraction in the progress, so the field always shows a whole number of degrees.
        binding.inputField.setText(getAngle().toInt().toString())
    }

    private fun updatePreview() {
        val stops = viewModel.job?.stopsArray ?: return
        // Zero stops clear the preview to colour 0, one stop fills it with that stop's colour, and
        // two or more are rendered as a gradient at the current angle.
        when (stops.size) {
            0 -> binding.apply {
                gradientPreview.setBackgroundColor(0)
            }

            1 -> binding.gradientPreview.setBackgroundColor(stops[0].color)
            else -> applyGradientBackground(binding.gradientPreview, getAngle(), stops)
        }
    }

    private fun applyGradientBackground(imageView: ImageView, angle: Float, colors: Array<GradientStop>) {
        // copyOf hands the renderer its own array, so the job's stops array itself is not passed
        // on; the GradientStop objects inside are still shared.
        val drawable = GradientRenderer.createDrawable(angle.toDouble(), *colors.copyOf())
        imageView.background = drawable
    }

    private fun registerColorsListener() {
        val listener = object : GradientStopAdapter.StopListener {
            override fun onReset() {}

            override fun onStopsChanged(action: Int, data: Int) {
                // Only actions 0 (a changed stop) and 1 (an added stop) trigger a preview refresh.
                if (action in 0..1) {
                    updatePreview()
                }
            }
        }
        // With no job yet the listener is silently not registered and stop edits will not refresh
        // the preview.
        viewModel.job?.addListener(listener)
    }

    companion object {
        fun show(fm: FragmentManager, gradientId: Int) {
            val df = GradientDialogEdit().apply {
                arguments = Bundle().apply { putInt("ARG_GRADIENT_ID", gradientId) }
            }
            // The simple class name serves as the fragment tag for this dialog.
            df.show(fm, GradientDialogEdit::class.java.simpleName)
        }
    }
}
