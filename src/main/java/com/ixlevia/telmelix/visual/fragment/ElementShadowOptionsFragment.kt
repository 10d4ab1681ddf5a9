/*
 * Edits the drop shadow of the current touch overlay component. A horizontal options list switches
 * a bottom bar between a size slider and an opacity slider, and each slider move is written both
 * to the overlay and to workingCookies. Apply copies the overlay's live shadow values into both
 * cookie sets, cancel clears the shadow, and back restores originalCookies. Slider drags and
 * resets are bracketed by beginChange and commitChange, and components are swapped through
 * initComponent.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import listeners.FragmentCallbackC
import app.overlay.EffectTransformUtils
import app.overlay.TouchOverlayController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.posters.utils.ColorUtils
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

class ElementShadowOptionsFragment : BaseOptionsFragment2<TouchOverlayController>(), FragmentCallbackC {

    /**
     * originalCookies is what back restores, while workingCookies follows the edits; both get
     * their id and contents from the component in initComponent or copyCookiesFromEditor.
     */
    private val originalCookies = SvgCookies(0)
    private val workingCookies = SvgCookies(0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_element_shadow_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and buttons are wired at once, but the shadow and size bar wait for the
        // component. commitChange runs only on a fresh start, not when state is being restored.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            getComponent()?.let { ov ->
                ov.setGestureEnabled(true)
                ov.createShadow()
                setupShadowSizeOption()
                ov.notifyChange()
            }
            if (savedInstanceState == null) commitChange()
        }
        setupOptionsList()
        view.findViewById<View>(R.id.apply_button).setOnClickListener(this)
        view.findViewById<View>(R.id.cancel_button).setOnClickListener(this)
    }

    override fun onPrepareEditor() {
        copyCookiesFromEditor()
    }

    /**
     * The outgoing component, if any, loses its drag offset and gestures and keeps its current
     * shadow, without closing the screen. The incoming one is used only if it is a
     * TouchOverlayController; otherwise the component becomes null.
     */
    override fun initComponent() {
        getComponent()?.apply {
            resetDragOffset()
            setGestureEnabled(false)
            applyShadow(close = false)
        }

        setComponent(
            (getComponentProvider()?.getCurrentComponent() as? TouchOverlayController)?.apply {
                val shadowCookies = toCookies()
                workingCookies.id = shadowCookies.id
                originalCookies.id = shadowCookies.id
                originalCookies.copy(shadowCookies)
                workingCookies.copy(shadowCookies)
                // A fully transparent shadow starts at full opacity
                if (getShadowAlpha() == 0) {
                    setShadowAlpha(255.also { workingCookies.shadowAlpha = it })
                }
            }
        )
    }

    /**
     * beginChange goes before the base handling and commitChange after it ends, so one drag makes
     * one change span.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    /**
     * Each slider id maps its own scale. Opacity adds back the 50 that setupShadowAlphaOption
     * subtracts: an alpha shown as progress p minus 50 reads back as p, so the alpha round-trips.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        getComponent()?.let { ov ->
            when (scrollBar.id) {
                BorderViewIds.firstId -> {
                    workingCookies.shadowSize = EffectTransformUtils.displayToSize(scrollBar.progress)
                    ov.setShadowSize(workingCookies.shadowSize)
                    ov.notifyChange()
                }

                BorderViewIds.secondId -> {
                    workingCookies.shadowAlpha = ColorUtils.floatProgressToAlpha(scrollBar.progressFloat + 50)
                    ov.setShadowAlpha(workingCookies.shadowAlpha)
                    ov.notifyChange()
                }
            }
        }
    }

    /**
     * If the original had a shadow, its size, alpha and offsets are restored and the handle is
     * moved to match; otherwise the shadow is removed. It always returns true, so the press counts
     * as handled.
     */
    override fun onBackPressed(): Boolean {
        getComponent()?.let { ov ->
            if (originalCookies.hasShadow()) {
                ov.setShadowSize(originalCookies.shadowSize)
                ov.setShadowAlpha(originalCookies.shadowAlpha)
                ov.setShadowXRatio(originalCookies.shadowXRatio)
                ov.setShadowYRatio(originalCookies.shadowYRatio)
                ov.updateShadowHandle()
                ov.notifyChange()
            } else {
                ov.clearShadow()
            }
        }

        setEditorOptionsEnabled()
        return true
    }


    /**
     * Cancel sets hasShadow to false in originalCookies first, so the back press that follows also
     * clears the shadow rather than restoring it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel_button -> {
                resetShadow()
                requireActivity().onBackPressed()
            }
            R.id.apply_button -> applyShadow()
        }
    }

    private fun setupShadowSizeOption() {
        val progress = EffectTransformUtils.sizeToDisplay(workingCookies.shadowSize)
        setupBottomBarOption(BorderViewIds.firstId, progress)
    }

    private fun setupShadowAlphaOption() {
        val progress = ColorUtils.alphaToProgressFloat(workingCookies.shadowAlpha) - 50
        setupBottomBarOption(BorderViewIds.secondId, progress)
    }

    private fun setEditorOptionsEnabled() {
        getComponent()?.setGestureEnabled(false);
    }

    private fun createOptionItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return listOf(
            TintedIconItem(R.id.back_button, R.drawable.ic_back, customWidth = resources.getDimensionPixelSize(R.dimen.options_button_width)),
            TextImageItem(BorderViewIds.firstId, R.string.size, R.drawable.ic_shadow_size),
            TextImageItem(BorderViewIds.secondId, R.string.opacity, R.drawable.ic_opacity)
        )
    }

    /**
     * The bar holds a single slider centred between two empty layouts and is rebuilt on each
     * option switch.
     */
    private fun setupBottomBarOption(id: Int, progress: Float) {
        bottomBar.apply {
            removeAllViews()
            addEmptyLayout()
            addScrollBarContainer(0, id, progress)
            addEmptyLayout()
        }
    }

    /**
     * Both cookie sets take the overlay's live values, so a later back keeps the applied shadow
     * instead of reverting. initComponent passes close = false so that switching components does
     * not leave the screen.
     */
    private fun applyShadow(close: Boolean = true) {
        getComponent()?.let { ov ->
            workingCookies.apply {
                setHasShadow(true)
                shadowAlpha = ov.getShadowAlpha()
                shadowSize = ov.getShadowSize()
                shadowXRatio = ov.getShadowXRatio()
                shadowYRatio = ov.getShadowYRatio()
            }.also {
                originalCookies.apply {
                    setHasShadow(true)
                    shadowAlpha = ov.getShadowAlpha()
                    shadowSize = ov.getShadowSize()
                    shadowXRatio = ov.getShadowXRatio()
                    shadowYRatio = ov.getShadowYRatio()
                }
            }
        }

        setEditorOptionsEnabled()
        commitChange()

        if (close) requireActivity().onBackPressed()
    }

    private fun copyCookiesFromEditor() {
        getComponent()?.toCookies()?.let {
            originalCookies.copy(it)
            workingCookies.copy(it)
        }
    }

    /**
     * A change span is recorded only when the working values differ from the defaults of default
     * size, alpha 255 and zero offsets. For example, alpha 200 records the clear and reapplies
     * workingCookies, while an untouched default shadow is just cleared and redrawn.
     */
    private fun resetShadow() {
        val hasChanges = workingCookies.run {
            shadowSize != SvgCookies.SHADOW_SIZE_DEFAULT ||
                    shadowAlpha != 255 ||
                    shadowXRatio != 0f || shadowYRatio != 0f
        }

        workingCookies.run {
            shadowSize = SvgCookies.SHADOW_SIZE_DEFAULT
            setHasShadow(false)
        }

        originalCookies.run {
            shadowSize = SvgCookies.SHADOW_SIZE_DEFAULT
            setHasShadow(false)
        }

        if (hasChanges) {
            beginChange()
            getComponent()?.let {
                it.clearShadow()
                it.apply(workingCookies)
                it.notifyChange()
            }
            commitChange()
        } else {
            getComponent()?.let {
                it.clearShadow()
                it.notifyChange()
            }
        }

        setEditorOptionsEnabled()
    }

    /**
     * Single selection with the size option preselected matches the size bar shown when the view
     * is created.
     */
    private fun setupOptionsList() {
        RecyclerUtils.addSpacing(recyclerView, resources.getDimensionPixelSize(R.dimen.options_spacing))

        val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>().apply {
            set(createOptionItems())
        }

        val fastAdapter = FastAdapter.with(itemAdapter)

        val helper = fastAdapter.getSelectExtension()
        helper.isSelectable = true
        helper.multiSelect = false
        helper.selectByIdentifier(BorderViewIds.firstId.toLong(), true, false)

        // The back icon behaves like a back press, and the text items swap the slider. Returning
        // false leaves the click unconsumed for the adapter.
        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item is TintedIconItem) {
                requireActivity().onBackPressed()
            } else if (item is TextImageItem) {
                when (item.identifier.toInt()) {
                    BorderViewIds.firstId -> setupShadowSizeOption()
                    BorderViewIds.secondId -> setupShadowAlphaOption()
                }
            }
            false
        }

        recyclerView.adapter = fastAdapter
    }

    /**
     * Takes no arguments because all state comes from the current component.
     */
    companion object {
        fun newInstance(): ElementShadowOptionsFragment = ElementShadowOptionsFragment()
    }
}
