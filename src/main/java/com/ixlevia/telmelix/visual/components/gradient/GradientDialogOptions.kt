/*
 * Shows a dialog for one gradient, picked by the id in its arguments, with a preview and three
 * buttons. The second button reports action 3 and closes, and the first only closes. The third
 * opens a secondary dialog whose negative button asks the shared view model to remove the
 * gradient. A blocking progress dialog stays up until the view model posts the outcome on
 * actionResults, which is forwarded as a fragment result carrying the action and id.
 */
package com.ixlevia.telmelix.visual.components.gradient

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import com.ixlevia.lib.R
import com.ixlevia.lib.databinding.GradientOptionsDialogBinding
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.DialogHelper
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import app.gradient2.GradientRenderer
import app.gradient2.GradientStop
import viewbinding.FragmentViewBindingFactory.viewBinding

internal class GradientDialogOptions : DialogFragment(R.layout.gradient_options_dialog) {
    private val binding by viewBinding(GradientOptionsDialogBinding::bind)
    private val viewModel by activityViewModels<GradientDialogsViewModel>()
    /**
     * Built once per dialog instance and not cancelable, so it cannot be dismissed while the
     * removal runs; it is hidden only when the result arrives.
     */
    private val loadingDialog = ProgressDialogFragment().apply { isCancelable = false }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            toolbar.apply {
                visibility = View.VISIBLE
                title = AppCore.getAppContext().resources.getString(R.string.gradient_options)
            }

            // requireArguments throws if no arguments were set; show always supplies this key, and
            // getInt would give 0 if it were absent.
            val gradientId = requireArguments().getInt("ARG_GRADIENT_ID")
            val gradientTexture = GradientManager.getInstance().getGradientTexture(gradientId)
            val gradientInfo = gradientTexture.gradient

            gradientPreview.applyGradientBackground(gradientInfo.defaultAngle.toFloat(), gradientInfo.colors)

            thirdButton.setOnClickListener {
                onPickColorClick(gradientId, it)
            }

            secondButton.setOnClickListener {
                onSelectClick(gradientId, it)
            }

            firstButton.setOnClickListener {
                onCancelClick(it)
            }
        }
    }

    private fun onPickColorClick(gradientId: Int, view: View) {
        DialogHelper.showSecondaryDialog(requireActivity(), object : SimpleDialogFragment.ButtonListener() {
            override fun onNegativeClick() {
                // The observer is registered only after the removal is started, and it is bound to
                // viewLifecycleOwner, so it stops once this dialog's view is destroyed.
                loadingDialog.show(this@GradientDialogOptions)
                viewModel.removeGradient(gradientId)
                FilteredLiveData(viewModel.actionResults) { it.consume() }
                    .observe(viewLifecycleOwner) { event ->
                        val result = event.content
                        // Forwards the view model's action code (2 for a removal) and the id, then
                        // closes the progress dialog before this one.
                        sendResult(result.action, result.gradientId)
                        loadingDialog.dismiss()
                        this@GradientDialogOptions.dismiss()
                    }
            }
        })
    }

    private fun onSelectClick(gradientId: Int, view: View) {
        sendResult(3, gradientId)
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun ImageView.applyGradientBackground(gradientAngle: Float, gradientColors: Array<GradientStop>) {
        // The angle is widened back to Double and the stops are spread as varargs.
        background = GradientRenderer.createDrawable(gradientAngle.toDouble(), *gradientColors)
    }

    private fun sendResult(action: Int, gradientId: Int) {
        setFragmentResult("REQUEST_KEY_GRADIENT_DIALOG", bundleOf(
            "RESULT_KEY_GRADIENT_ACTION" to action,
            "RESULT_KEY_GRADIENT_ID" to gradientId
        ))
    }

    companion object {
        fun show(fragmentManager: FragmentManager, gradientId: Int) {
            GradientDialogOptions().apply {
                arguments = Bundle().apply {
                    putInt("ARG_GRADIENT_ID", gradientId)
                }
            }.show(fragmentManager, GradientDialogOptions::class.simpleName)
        }
    }
}
