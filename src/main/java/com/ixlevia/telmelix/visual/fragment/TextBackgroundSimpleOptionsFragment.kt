package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.ixlevia.posters.utils.ColorUtils
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import kotlinx.coroutines.launch
import listeners.ColorEventListener
import listeners.ColorPickerCallback

/**
 * The plain background of a text: a colour from the palette, its opacity and, when the host asks
 * for it, the blur of what lies behind. Each change goes to the selected text at once; back puts
 * the background the text had when the panel opened.
 */
class TextBackgroundSimpleOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(),
    ColorEventListener, ColorPickerCallback, ColorPickerPanel.ColorPickerListener {

    private val oldCookie = TextCookie()
    private val newCookie = TextCookie()
    private lateinit var colorPicker: ColorPickerController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_text_background_simple, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            setStateRestored(true)
            oldCookie.copy(it.getParcelable<TextCookie>(OLD_STATE_KEY))
            newCookie.copy(it.getParcelable<TextCookie>(NEW_STATE_KEY))
        }
        colorPicker = ColorPickerController(activity, colorPickerLayoutParams, this, view as ViewGroup, true).apply {
            setColorListener(this@TextBackgroundSimpleOptionsFragment)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            showOpacityBar()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(OLD_STATE_KEY, oldCookie)
        outState.putParcelable(NEW_STATE_KEY, newCookie)
    }

    override fun initComponent() {
        val component = getComponentProvider()?.getCurrentComponent() as? EditorTextComponent
        if (component != null && !isStateRestored()) {
            oldCookie.copy(component.cookie)
            newCookie.copy(component.cookie)
        }
        setStateRestored(false)
        setComponent(component)
    }

    private fun showOpacityBar() {
        bottomBar.apply {
            removeAllViews()
            addScrollBarContainer(0, OPACITY_BAR_ID, ColorUtils.alphaToProgressFloat(newCookie.backgroundOpacity) - 50)
            if (requireArguments().getBoolean(ARG_SHOW_BLUR_OPTION)) {
                addScrollBarContainer(0, BLUR_BAR_ID, newCookie.backgroundBlurRadius - 50f)
            }
            addApplyButton()
        }
    }

    private fun applyToComponent() {
        getComponent()?.apply {
            applyCookie(newCookie, false)
            notifyChange()
        }
    }

    override fun onColorChanged(color: Int) {
        beginChange()
        newCookie.backgroundColor = color and 0x00ffffff
        // A colour picked over a transparent background shows at full opacity.
        if (newCookie.backgroundOpacity == 0) newCookie.backgroundOpacity = 255
        newCookie.backgroundTextureId = -1
        applyToComponent()
        commitChange()
        showOpacityBar()
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        colorPicker.refresh()
    }

    override fun onEditColor(selectedColor: Int, defaultColor: Int) {
        colorPicker.setCustomColorListener(this)
        colorPicker.editColor(selectedColor, defaultColor)
    }

    override fun onSelectedColorClick() {
        colorPicker.setCustomColorListener(this)
        colorPicker.showCustomColorPicker()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        when (scrollBar.id) {
            OPACITY_BAR_ID -> newCookie.backgroundOpacity = ColorUtils.floatProgressToAlpha(scrollBar.progressFloat + 50)
            BLUR_BAR_ID -> newCookie.backgroundBlurRadius = scrollBar.progress + 50
            else -> return
        }
        applyToComponent()
    }

    /** The host's list came back: the panel shows the text's background as it is now. */
    fun onEmptyHook() {
        getComponent()?.let { newCookie.copy(it.cookie) }
        colorPicker.refresh()
        showOpacityBar()
    }

    /** The background texture is gone: the text falls back to its colour background. */
    fun onReplaceInvalidTexture() {
        if (newCookie.backgroundTextureId != -1) {
            newCookie.backgroundTextureId = -1
            applyToComponent()
        }
    }

    override fun onBackPressed(): Boolean {
        if (colorPicker.isCustomColorEditing()) {
            colorPicker.cancelCustomColor()
            return false
        }
        getComponent()?.apply {
            applyCookie(oldCookie, false)
            notifyChange()
        }
        return true
    }

    override fun onApply() {
        oldCookie.copy(newCookie)
        super.onApply()
    }

    companion object {
        private const val ARG_SHOW_BLUR_OPTION = "ARG_SHOW_BLUR_OPTION"
        private const val OLD_STATE_KEY = "OLD_STATE_KEY"
        private const val NEW_STATE_KEY = "NEW_STATE_KEY"
        private val OPACITY_BAR_ID = android.view.View.generateViewId()
        private val BLUR_BAR_ID = android.view.View.generateViewId()

        fun newInstance(showBlurOption: Boolean) = TextBackgroundSimpleOptionsFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_SHOW_BLUR_OPTION, showBlurOption) }
        }
    }
}
