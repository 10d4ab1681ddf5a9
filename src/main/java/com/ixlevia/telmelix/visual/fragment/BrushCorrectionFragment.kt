/*
 * Provides a mask-correction panel whose brush is set to draw mode and whose bottom bar covers
 * brushes, undo/redo, preview and close. Before the base setup it forces DRAW mode. It then
 * supplies an add-brush item plus every stored brush, with custom ones shown as alternate
 * miniature items. The manual correction settings open as a child fragment on the back stack,
 * either from the settings button or from a first-run help intro controlled by a stored
 * preference. Closing is handed to the host through CloseListener.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.strings.StringConstants
import intro.IntroListener
import co.mobiwise.materialintro.shape.ShapeType
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.colorsplash.components.Imager2
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.utils.MCBrushStore
import app.items.BrushMiniatureAltItem
import app.items.BrushMiniatureItem
import app.adapters.TintedIconItem
import com.mikepenz.fastadapter.IItem
import listeners.CloseListener

class BrushCorrectionFragment : MaskCorrectionSettingsFragment() {
    private var listener: CloseListener? = null

    /**
     * Opens the brush menu for the brush currently held in the brush settings.
     */
    private val onApplyClick = View.OnClickListener {
        showBrushMenu(getBrushSettings().getBrush())
    }

    private val onManualCorrectionClick = View.OnClickListener {
        showManualCorrectionSettings()
    }

    private val onUndoClick = View.OnClickListener { undo() }

    private val onRedoClick = View.OnClickListener { redo() }

    /**
     * Switches the photo view's preview on or off. The cast expects the photo view to be an
     * Imager2.
     */
    private val onBrushPreviewClick = View.OnClickListener {
        val imager = getPhotoView() as Imager2
        imager.togglePreview()
    }

    private val onCloseClick = View.OnClickListener {
        listener?.close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The mode is set before super, so the base setup already runs in DRAW mode.
        getBrushSettings().setMode(MCBrush.Mode.DRAW)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createBrushItems(showBrushWithOpacity: Boolean): List<IItem<out RecyclerView.ViewHolder>> {
        val brushes= mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        // The add-brush icon always comes first, ahead of the stored brushes.
        brushes.add(TintedIconItem(R.id.add_brush, R.drawable.ic_add_with_tint, R.drawable.ic_add_brush_background))
        // Custom brushes use a different item type
        brushes.addAll(MCBrushStore.getInstance().getAll()
            .map { if (MCBrushStore.isCustomId(it.id)) BrushMiniatureAltItem(it) else BrushMiniatureItem(it) })
        return brushes
    }

    override fun setupBottomBar(showBrushWithOpacity: Boolean) {
        val bottomBar = getBinding().bottomBar

        val applyButton = bottomBar.addMenuButton(onApplyClick)
        // The menu button is shown only when the store holds custom brushes; otherwise it takes no
        // space.
        applyButton.visibility = if (MCBrushStore.getInstance().hasCustomBrushes()) View.VISIBLE else View.GONE
        setMenuButton(applyButton)

        bottomBar.addSettingsButton(onManualCorrectionClick)
        setUndoButton(bottomBar.addUndoButton(onUndoClick))
        setRedoButton(bottomBar.addRedoButton(onRedoClick))

        bottomBar.addEmptyLayout()
        bottomBar.addOptionButton(onBrushPreviewClick)
        bottomBar.addApplyButton(onCloseClick)

        // Called after undo and redo are registered, so both buttons start in the right enabled
        // state.
        updateHistoryButtons()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CloseListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun showManualCorrectionSettings() {
        // The settings fragment replaces the bottom container and is added to the back stack, so
        // back returns to this panel. The tag lets it be found later.
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.bottom_fragment_container, ManualCorrectionSettingsFragment(), StringConstants.MANUAL_CORRECTION_FRAGMENT_TAG)
            .addToBackStack(null)
            .commit()
    }

    private fun showHelpIntro() {
        val activity = requireActivity()
        // Tapping the highlighted target opens manual correction. Closing the intro records that
        // the help was shown.
        val manualCorrectionHelpIntro = MaterialIntroView.show(activity, getBinding().introTarget, ShapeType.RECTANGLE, R.string.intro_manual_correction, object : IntroListener {
            override fun onTargetClick() {
                showManualCorrectionSettings()
            }

            override fun onClose() {
                markHelpShown()
            }
        })
        setHelpView(manualCorrectionHelpIntro)
    }

    override fun shouldShowHelp(): Boolean {
        return AppCore.getPreferences().getBoolean("SHOW_MANUAL_CORRECTION_HELP")
    }

    /**
     * Writes the same preference key that shouldShowHelp reads, so the intro does not show again.
     */
    override fun markHelpShown() {
        AppCore.getPreferences().setValue("SHOW_MANUAL_CORRECTION_HELP", "0")
    }

    override fun showHelp() {
        showHelpIntro()
    }

    companion object Factory {
        /**
         * Unlike the segmentation variant, it does not set ARG_ADD_SEGMENTATION_BUTTON.
         */
        fun newInstance() = BrushCorrectionFragment().apply {
            arguments = Bundle().apply {
                putBoolean("ARG_SHOW_SMOOTH_BRUSHES", true)
                putBoolean("ARG_SHOW_HELP_ON_START", true)
            }
        }
    }
}
