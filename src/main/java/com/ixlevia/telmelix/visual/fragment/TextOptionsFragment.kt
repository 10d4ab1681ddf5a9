/*
 * Runs the options panel for one selected text layer. The panel swaps a shared list between a main
 * menu, an operations menu and a mask list, and rebuilds the bottom bar for each state. Two
 * TextCookie snapshots, originalCookie and currentCookie, hold the style at the start of an option
 * and the live style, and reset buttons and cancels compare or copy between them. Typing starts in
 * showKeyboard, which opens a history change and an edit field; hideKeyboard later runs
 * applyTextEdit, which commits that change and usually returns to the operations menu. Fill,
 * border, shadow, path, font and other panels open as child fragments in fragment_layout. onClose
 * and onBackPressed unwind whichever of child fragment, inline option or mode is active.
 */
package com.ixlevia.telmelix.visual.fragment

import adapters.OptionsMenuAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.awaitKeyboardShow
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.KeyboardActions
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.telmelix.utils.TextCookieCache
import com.ixlevia.telmelix.utils.TextMaskManager
import com.ixlevia.telmelix.utils.preset.PresetLogger
import com.ixlevia.telmelix.visual.TextPresetListActivity
import com.ixlevia.telmelix.visual.activities.TextEditorActivity
import com.ixlevia.telmelix.visual.components.CustomEditText
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditTextBottomBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.components.ReadyTextDialog
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import com.ixlevia.telmelix.visual.components.TextStylesDialog
import com.ixlevia.telmelix.visual.viewmodel.TextEditorViewModel
import com.ixlevia.posters.ui.layer.BaseTextComponent
import com.ixlevia.posters.ui.layer.TextLayer
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import com.vdurmont.emoji.EmojiParser
import app.adapters.MiniaturePreviewItemC
import app.adapters.TintedIconItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listeners.BackPressHandler
import listeners.BottomBarCallback
import listeners.CloseListener
import listeners.EditorCallbacks
import listeners.FragmentCallbackC
import listeners.SuspendableHost
import listeners.TextColorListener
import listeners.TextEditCallback
import listeners.TextEditorListener
import listeners.TextOptionsListener
import listeners.TextPresetListener
import wh.TextLayerCallback
import listeners.TextStyleListener

/**
 * One instance serves as listener for the text component, the menu adapters, the child dialogs and
 * the scroll bars, so every callback lands here. currentMode picks the overall layout (main menu,
 * typing, dialogs, operations). currentOption names the sub-option open inside the operations
 * menu, and most of its handling only matters in MODE_EDIT_TEXT.
 */
class TextOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(), TextView.OnEditorActionListener,
    CustomEditText.OnEditTextBackPressedListener, ReadyTextDialog.ReadyTextDialogListener,
    TextStylesDialog.TextStylesDialogListener, TextEditorListener, TextColorListener, FragmentCallbackC,
    TextPresetListener, TextStyleListener, TextOptionsListener, CloseListener,
    com.ixlevia.telmelix.visual.components.OnItemClickListener {
    /**
     * Set when a layer is being created, or when the host calls markTextChangePending. The next
     * applyTextEdit or onTextStylesDialogForward clears it and records non-blank text as a REMOVE
     * then ADD history pair, instead of the plain commit that ends other edits.
     */
    private var textChangePending = false
    /**
     * True after "enter styled text" is chosen. createLayerText and onEnterTextClick then copy a
     * previous style into the new text, and applyTextEditFromClick opens the styles dialog once
     * typing ends and clears the flag.
     */
    private var pendingTextStyles = false
    /**
     * Used only in mask mode: the first finished edit fits the text to the mask bounds and sets
     * this flag. Selecting an empty layer in mask mode clears it again.
     */
    private var textEditedOnce = false
    private var disableTransform = false
    private var forceShowKeyboard = false
    /**
     * Read from the arguments. When true, other layers stay untouchable from onViewCreated until
     * onDestroyView. When false, showKeyboard and openMaskMenu lock them only while typing or
     * picking a mask, and returnToOperationsMenu and hideKeyboardAndClear unlock them.
     */
    private var disableNotSelectedLayersTouches = false
    private var useDefaultTextStyle = false
    /**
     * Holds one of the MODE_* constants; currentOption below holds one of the OPTION_* constants.
     */
    private var currentMode: Int = MODE_NONE
    private var currentOption: Int = OPTION_NONE
    private lateinit var mainMenuAdapter: OptionsMenuAdapter
    /**
     * Built in initMenuAdapters from onViewCreated. Code that touches it earlier would hit an
     * uninitialised lateinit.
     */
    internal lateinit var operationsAdapter: OptionsMenuAdapter
    private var scrollBarContainer: ScrollBarContainer? = null
    private var sizeResetButton: View? = null
    private var tapToggleButton: View? = null
    private var editText: CustomEditText? = null
    private var toggleButton: View? = null
    private var editTextBottomBar: EditTextBottomBar? = null
    private lateinit var recyclerViewContainer: ViewGroup
    private var removeButton: View? = null
    private var keyboardWatcher: SoftKeyboardWatcher? = null
    private var textEditorListener: TextEditCallback? = null
    private var layerHost: TextLayerCallback? = null
    private var bottomToolsListener: BottomBarCallback? = null
    private var viewportListener: EditorCallbacks? = null
    private var selectedLayerProvider: SelectedLayerProvider? = null
    /**
     * Both start values are set in readIntentOptions from the host activity's intent extras. A
     * missing extra gives NONE.
     */
    private lateinit var singleOptionSetup: TextEditorActivity.SingleOptionSetup
    private lateinit var startWithOption: TextEditorActivity.StartWithOption
    private var isMaskMode = false
    private var isTextPreset = false
    private val textEditorViewModel: TextEditorViewModel by activityViewModels()
    /**
     * Snapshot taken when the layer is selected, when a child panel closes, or when a preset or
     * style is applied. Reset buttons compare the live cookie against it, and resetFontScale
     * restores from it.
     */
    private val originalCookie = TextCookie()
    /**
     * Live copy of the layer's style. Scroll bars and mask picks write into it as the user drags
     * or taps.
     */
    private val currentCookie = TextCookie()
    private var showUndoRedo = true
    private var showAddButton = true
    private var showCloneButton = true
    private var showRemoveButton = true
    private var callRemoveEmptyTextOnBackPress = true
    /**
     * Mask list adapter. initItemAdapter fills it lazily the first time openMaskMenu runs.
     */
    private val itemAdapter = FastAdapter<IItem<out RecyclerView.ViewHolder>>()

    /**
     * Registered as a field initializer, so the launcher exists before the fragment is created, as
     * registerForActivityResult requires. The preset list result goes to onOpenTextPresetsResult.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onOpenTextPresetsResult(result)
        }

    /**
     * Each host callback is taken from the attaching context only if it implements that interface,
     * otherwise it stays null. Every later use goes through a safe call, so a host without an
     * interface just skips that behaviour.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        keyboardWatcher = SoftKeyboardWatcher(requireActivity())

        if (context is TextEditCallback) {
            textEditorListener = context
        }

        if (context is TextLayerCallback) {
            layerHost = context
        }

        if (context is BottomBarCallback) {
            bottomToolsListener = context
        }

        if (context is EditorCallbacks) {
            viewportListener = context
        }

        if (context is SelectedLayerProvider) {
            selectedLayerProvider = context
        }
    }

    /**
     * Uses requireActivity, so it throws if called after the fragment is detached; the keyboard
     * coroutines call it.
     */
    private fun getInputMethodManager(): InputMethodManager {
        return requireActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so that singleOptionSetup, startWithOption, isMaskMode and
        // disableTransform are known before onViewCreated builds the menus.
        readIntentOptions()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_text_options, container, false)
    }

    /**
     * The two index extras are enum ordinals. -1, which is also the default for a missing extra,
     * maps to NONE. For example, START_WITH_OPTION_INDEX 3 picks StartWithOption.values()[3]. An
     * index past the enum's size would throw.
     */
    private fun readIntentOptions() {
        activity?.intent?.let {
            val index = it.getIntExtra(SINGLE_OPTION_INDEX, -1)
            singleOptionSetup = if (index > -1) {
                TextEditorActivity.SingleOptionSetup.values()[index]
            } else {
                TextEditorActivity.SingleOptionSetup.NONE
            }
            val option = it.getIntExtra(START_WITH_OPTION_INDEX, -1)
            startWithOption = if (option > -1) {
                TextEditorActivity.StartWithOption.values()[option]
            } else {
                TextEditorActivity.StartWithOption.NONE
            }
            isMaskMode = it.getBooleanExtra(IS_MASK_MODE, false)
            disableTransform = it.getBooleanExtra(DISABLE_TRANSFORM, false)
        }
    }

    /**
     * Shows the operations menu, then opens the requested panel on top of it. startWithOption is
     * reset to NONE at the end, so hasStartWithOption is false afterwards and the start option
     * fires only once.
     */
    private fun applyStartWithOption() {
        showOperationsMenu()
        when (startWithOption) {
            TextEditorActivity.StartWithOption.MIRROR -> openMirrorOptions()
            TextEditorActivity.StartWithOption.MASK -> {
                // For the mask start, the list is scrolled to the mask item if the operations menu
                // has one (-1 means it was removed). The typing bar is hidden and the normal
                // bottom bar shown before the mask list replaces the menu.
                val position = operationsAdapter.getPositionById(R.id.menu_text_mask)
                if (position > -1) {
                    recyclerView.scrollToPosition(position)
                }
                editTextBottomBar?.apply {
                    visibility = View.GONE
                }
                bottomBar.visibility = View.VISIBLE
                openMaskMenu()
            }

            TextEditorActivity.StartWithOption.PATH -> openTextPathOptions()
            // The blur flag comes from the fragment arguments and is false when the key is absent
            // or not a Boolean.
            TextEditorActivity.StartWithOption.TEXT_STYLES -> openTextStylesDialog(arguments?.get(ARG_SHOW_BLUR_OPTION) as? Boolean ?: false)
            TextEditorActivity.StartWithOption.FONT_PACK -> {
                // The pack id comes from the activity intent; -1 when absent, and passed on
                // unchanged.
                val packId = requireActivity().intent.getIntExtra(SELECTED_PACK_ID, -1)
                openFontsList(packId)
            }

            else -> {}
        }
        startWithOption = TextEditorActivity.StartWithOption.NONE
    }

    private fun isSingleOptionMode() = singleOptionSetup != TextEditorActivity.SingleOptionSetup.NONE

    private fun hasStartWithOption() =
        startWithOption != TextEditorActivity.StartWithOption.NONE

    /**
     * Back while the edit field is open. In single-option mode an empty text ends the editor: the
     * activity state is cleared and the activity finished. With no component the text is null, so
     * that path is skipped. Otherwise the keyboard is hidden, then the single option or the
     * pending start option is opened.
     */
    override fun onBackPressed2() {
        if (isSingleOptionMode()) {
            val text = component?.getText()
            if (text != null && text.isEmpty()) {
                val activity: TextEditorActivity? = activity as? TextEditorActivity
                if (activity != null) {
                    activity.clearEditorState()
                    activity.finish()
                }
                return
            }
        }
        if (editText != null) {
            hideKeyboard(component)
        }
        if (isSingleOptionMode()) {
            openSingleOption()
        } else if (hasStartWithOption()) {
            applyStartWithOption()
        }
    }

    /**
     * Builds the style for a brand-new layer and hands it to layerHost.onAddText.
     * textChangePending is set first so the edit that follows is recorded as an ADD.
     */
    private suspend fun createLayerText() {
        textChangePending = true
        val cookie: TextCookie
        // Styled entry copies the previous layer's cookie with its text blanked. An alpha of 0
        // becomes opaque white so the new text is visible. With no previous layer, the style saved
        // in preferences is used.
        if (pendingTextStyles) {
            val textCookie = layerHost?.getPreviousComponent()
            cookie = TextCookie()
            if (textCookie == null) {
                applyDefaultTextStyle(cookie)
            } else {
                cookie.copy((textCookie as EditorTextComponent).getCookie())
                if (cookie.textColorAlpha == 0) {
                    cookie.textColorAlpha = 255
                    cookie.textColor = Color.WHITE
                }
                cookie.text = ""
            }
        } else {
            // Plain entry: opaque white in the editor's default font, with -1 for texture and
            // gradient.
            cookie = TextCookie()
            cookie.textColorAlpha = 255
            cookie.textColor = Color.WHITE
            cookie.fontId = AppCore.getEditorCore().getDefaultFont().id
            cookie.textureId = -1
            cookie.gradientId = -1
        }

        layerHost?.onAddText(cookie)

        // With the lifetime lock on, the new layer must not leave other layers touchable.
        if (disableNotSelectedLayersTouches) {
            viewportListener?.setOtherLayersTouchable(false)
        }
    }

    /**
     * Reads the style last saved by onClose. Alpha is kept in textColorAlpha, and the color
     * itself is forced opaque. For example, 0x80FF0000 gives alpha 128 and color 0xFFFF0000. A
     * stored alpha of 0 falls back to opaque white.
     */
    private fun applyDefaultTextStyle(cookie: TextCookie) {
        val color = AppCore.getPreferences().getInt("TEXT_EDITOR_FILL_COLOR")
        if (Color.alpha(color) == 0) {
            cookie.textColorAlpha = 255
            cookie.textColor = Color.WHITE
        } else {
            cookie.textColorAlpha = Color.alpha(color)
            cookie.textColor = color or 0xFF000000.toInt()
        }
        cookie.fontId = AppCore.getPreferences().getInt("TEXT_EDITOR_FONT_ID")
        cookie.textureId = AppCore.getPreferences().getInt("TEXT_EDITOR_FILL_TEXTURE")
        cookie.gradientId = AppCore.getPreferences().getInt("TEXT_EDITOR_FILL_GRADIENT")
    }

    /**
     * Height of the bottom bar plus the typing bar, or 0 for the typing bar when it doesn't exist.
     * For example, 120 + 90 gives 210 pixels.
     */
    fun getContentHeight(): Int {
        return bottomBar.height + (editTextBottomBar?.height ?: 0)
    }

    fun setUseDefaultTextStyle(useDefault: Boolean) {
        // Read once by onEnterTextClick, which resets it to false after the next styled entry.
        useDefaultTextStyle = useDefault
    }

    /**
     * The bar is rebuilt at once only while the operations menu shows with no open option. In any
     * other state the flag takes effect on the next updateBottomBar.
     */
    fun setShowRemoveButton(show: Boolean) {
        showRemoveButton = show
        if (currentOption == OPTION_NONE && currentMode == MODE_EDIT_TEXT) {
            updateBottomBar()
        }
    }

    /** The host added a text layer and selected it: the panel takes it as it takes any new selection. */
    fun onTextAdded() {
        onSelectionChanged()
    }

    /** The host removed the edited text layer and keeps the panel open: the panel lets the layer go and shows what fits the new selection. */
    fun onTextRemoved() {
        releaseComponent()
        onSelectionChanged()
    }

    /**
     * Lets the host mark that the next finished edit should be recorded as adding text.
     */
    fun markTextChangePending() {
        textChangePending = true
    }

    /**
     * Only moves the button's selected state; the component's vertical flag is left alone.
     */
    fun setVerticalButtonSelected(selected: Boolean) {
        toggleButton?.isSelected = selected
    }

    /**
     * Main menu items come from storage config 7. "Ready text" is dropped in mask mode, in
     * single-option mode, or when TextCookieCache is empty. "Presets" and "styled text" are
     * dropped in mask or single-option mode.
     */
    private fun initMenuAdapters() {
        mainMenuAdapter = OptionsMenuAdapter(requireContext(), AppCore.getStorage().getMenuItems(7))
        mainMenuAdapter.setOnItemClickListener(this)

        if (isMaskMode || isSingleOptionMode() || TextCookieCache.getInstance().isEmpty) {
            mainMenuAdapter.removeItem(R.id.menu_ready_text)
        }
        if (isMaskMode || isSingleOptionMode()) {
            mainMenuAdapter.removeItem(R.id.menu_text_presets)
        }
        if (isMaskMode || isSingleOptionMode()) {
            mainMenuAdapter.removeItem(R.id.menu_enter_styled_text)
        }

        // Mask mode loads operations config 2, otherwise config 1. The excluded operation is
        // removed in both cases, and the three transform items are removed when disableTransform
        // is set.
        val configId = if (isMaskMode) 2 else 1
        operationsAdapter = OptionsMenuAdapter(
            requireContext(),
            AppCore.getStorage().getMenuItems(configId)
        )
        operationsAdapter.setOnItemClickListener(this)
        operationsAdapter.removeItem(R.id.menu_excluded_operation)
        if (disableTransform) {
            operationsAdapter.removeItem(R.id.menu_transform)
            operationsAdapter.removeItem(R.id.menu_transform_rotation)
            operationsAdapter.removeItem(R.id.menu_transform_scale)
        }
    }

    /**
     * Single-selection mask list. Sub-adapter 0 holds a back icon followed by one item per mask
     * from TextMaskManager; openMaskMenu checks for sub-adapter 0 to tell whether this has run.
     */
    private fun initItemAdapter() {
        itemAdapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
        }
        // Tapping the mask that is already selected returns true, which ends the click before
        // selection handling. It also goes back to the operations menu, so a second tap on the
        // current mask works like "done".
        itemAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is MiniaturePreviewItemC && item.isSelected) {
                returnToOperationsMenu()
                true
            } else {
                false
            }
        }
        // The back icon returns to the menu. A mask tap applies that mask inside its own
        // begin/commit history pair. Returning false lets selection handling mark the tapped item.
        itemAdapter.onClickListener = { _, _, item, _ ->
            if (item is TintedIconItem) {
                returnToOperationsMenu()
            } else if (item is MiniaturePreviewItemC) {
                beginChange()
                applyMask(item.miniature.id)
                commitChange()
            }
            false
        }
        val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
        itemList.add(TintedIconItem(R.id.back_button, R.drawable.ic_back))
        val list = TextMaskManager.getInstance().getMasks().map { MiniaturePreviewItemC(it) }
        itemList.add(list)

        itemAdapter.addAdapter(0, itemList)
    }

    /**
     * Enters MODE_EDIT_TEXT. Path-dependent items are refreshed from the layer's path id (-1 when
     * there is no component or path), a fresh layout manager and the operations adapter are
     * installed, the list starts at its first item, and the bottom bar is rebuilt.
     */
    private fun showOperationsMenu() {
        currentMode = MODE_EDIT_TEXT
        val path = component?.getTextPathDetails()?.getTextPath()
        updateTextPathMenus(path?.id ?: -1)
        setupRecyclerView()
        recyclerView.adapter = operationsAdapter
        updateRecyclerView()
        updateBottomBar()
    }

    /**
     * Opens the mask list on the layer's current mask. The component enters mask edit mode and
     * can't be moved. It is given the entry mask id from originalCookie, and the bar changes to
     * flip buttons and apply.
     */
    private fun openMaskMenu() {
        if (itemAdapter.adapter(0) == null) {
            initItemAdapter()
        }

        setupRecyclerView()
        currentOption = OPTION_MASKS
        recyclerView.adapter = itemAdapter

        val helper = itemAdapter.getSelectExtension()
        // Clears the old selection, then marks the item whose identifier equals the cookie's
        // maskId and scrolls to it.
        helper.deselect()
        helper.selectByIdentifier(currentCookie.maskId.toLong(), false, false)
        recyclerView.scrollToPosition(itemAdapter.getPosition(currentCookie.maskId.toLong()))

        component?.apply {
            setMaskEditMode(true)
            setMovable(false)
            setOriginalMaskId(originalCookie.maskId)
        }

        setupMaskBottomBar()

        // Other layers are locked only while picking; returnToOperationsMenu unlocks them unless
        // the lifetime lock holds them.
        if (!disableNotSelectedLayersTouches) {
            viewportListener?.setOtherLayersTouchable(false)
        }
    }

    /**
     * Builds the typing layout: delete, a double-tap toggle showing the component's setting, the
     * case button between spacers, and apply. A new edit field is bound to the component's text
     * and text watcher. It returns without changes when no layer is selected.
     */
    private fun setupEditTextBar() {
        val editor = component ?: return
        bottomBar.removeAllViews()
        bottomBar.addDeleteButton()

        tapToggleButton = bottomBar.addIconButton(
            R.id.bottom_bar_double_tap,
            R.drawable.ic_double_tap, R.id.bottom_bar_double_tap
        )
        tapToggleButton!!.isSelected = editor.isDoubleTapEnabled()

        bottomBar.addEmptyLayout(View.generateViewId())
        bottomBar.addTextRegisterButton()
        bottomBar.addEmptyLayout(View.generateViewId())
        bottomBar.addIconButton(
            R.id.bottom_bar_apply_button,
            R.drawable.ic_apply, R.id.bottom_bar_apply_button
        )
        editTextBottomBar?.apply {
            visibility = View.VISIBLE
            removeAllViews()
            val textContent = editor.getText()
            val textWatcher = editor.getTextWatcher()
            val textRemove = addEditText(textContent, textWatcher)
            textRemove.apply {
                setOnEditorActionListener(this@TextOptionsFragment)
                setOnEditTextBackPressedListener(this@TextOptionsFragment)
            }
            // Storing the field here is what the rest of the fragment treats as "keyboard open":
            // onBackPressed, onPause, onSelectionChanged and the apply button all test editText.
            editText = textRemove
        }
        updateTextIcon()
    }

    /**
     * The case button is made INVISIBLE, so it keeps its space, when nothing is left after
     * removing emojis or when the text is Arabic. Otherwise its icon follows the case state:
     * ALL_BIG shows upper, FIRST_BIG shows capitalize, anything else shows lower. Text of only
     * emojis, for example, hides it.
     */
    private fun updateTextIcon() {
        val availableAspects = bottomBar.findViewById<ImageView>(R.id.text_register_button) ?: return
        val textCompo = this.component ?: return
        val graphemes = EmojiParser.removeAllEmojis(textCompo.getText())
        if (graphemes.isEmpty() || textCompo.isArabicText()) {
            availableAspects.visibility = View.INVISIBLE
            return
        } else {
            availableAspects.visibility = View.VISIBLE
        }

        val drawableRes = when {
            textCompo.getCaseState2() == BaseTextComponent.CaseState.ALL_BIG -> {
                R.drawable.ic_text_case_upper
            }
            textCompo.getCaseState2() == BaseTextComponent.CaseState.FIRST_BIG -> {
                R.drawable.ic_text_case_capitalize
            }
            else -> {
                R.drawable.ic_text_case_lower
            }
        }
        availableAspects.setImageResource(drawableRes)
    }

    /**
     * Runs once the keyboard is hidden and closes the history change that showKeyboard began. The
     * component is told editing finished, and the outcome depends on textChangePending and whether
     * the text is blank.
     */
    private fun applyTextEdit(
        component: EditorTextComponent,
        showOperations: Boolean,
        onKeyboardClosed: () -> Unit,
    ) {
        component.onEditFinished()

        if (textChangePending) {
            textChangePending = false
            val text = component.getText()
            // A pending new layer with real text is recorded as REMOVE then ADD. Blank text
            // removes the layer when the flag allows it, and returns early unless this is a text
            // preset going back to the operations menu. With the flag off, nothing is recorded for
            // blank text.
            if (text.trim().isNotEmpty()) {
                beginChange("REMOVE")
                commitChange("ADD")
            } else if (callRemoveEmptyTextOnBackPress) {
                onKeyboardClosed()
                if (!showOperations || !isTextPreset) {
                    // The argument is true when the cookie's stored text was non-blank, that is,
                    // when the layer had text before this edit.
                    textEditorListener?.removeText(currentCookie.text.trim().isNotEmpty())
                    return
                }
            }
        } else {
            (selectedLayerProvider?.getSelectedLayer() as? TextLayer)?.setEditRequested(false)
            onKeyboardClosed()
            commitChange()
        }
        if (showOperations) {
            showOperationsMenu()
            // An emptied preset layer gets the hint string and is recentered and redrawn. In mask
            // mode only the first finished edit fits the text to the mask.
            if (isTextPreset) {
                isTextPreset = false
                val currentText = component.getText()
                if (currentText.isEmpty()) {
                    component.setText(resources.getString(R.string.text_hint))
                    component.updateBounds()
                    component.moveToCenter()
                    component.redraw()
                }
            } else if (isMaskMode && !textEditedOnce) {
                textEditedOnce = true
                component.fitToMaskBounds()
            }
        }
    }

    /**
     * Rewrites the edit field in the component's case state and puts the cursor back at its old
     * end offset. Under FIRST_BIG the first character is upper-cased and the rest lower-cased, so
     * "hELLO" becomes "Hello". When only one non-emoji character remains, the whole text is
     * lower-cased instead.
     */
    private fun syncTextStyle() {
        component?.let { editor ->
            var text = editor.getText()
            editText?.let { edit ->
                val position = edit.selectionEnd
                when {
                    editor.getCaseState2() == BaseTextComponent.CaseState.ALL_BIG -> {
                        text = text.uppercase()
                    }

                    editor.getCaseState2() == BaseTextComponent.CaseState.FIRST_BIG -> {
                        text = if (text.isNotEmpty()) {
                            text = if (EmojiParser.removeAllEmojis(text).length == 1) {
                                text.lowercase()
                            } else {
                                text.substring(0, 1).uppercase() + text.substring(1).lowercase()
                            }
                            text
                        } else text
                    }

                    else -> {
                        text = text.lowercase()
                    }
                }
                edit.setText(text)
                edit.setSelection(position)
            }
        }
        updateTextIcon()
    }

    /**
     * Closes one level per call. An open child fragment is removed first, unless this is
     * single-option mode with an empty back stack, in which case the whole editor closes. Then an
     * open inline option closes. Then the mode decides.
     */
    override fun onClose() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment != null) {
            if (isSingleOptionMode() && childFragmentManager.backStackEntryCount == 0) {
                (activity as? CloseListener)?.onClose()
                return
            }
            FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
            resetToMainState()
            syncCookiesAndPath()
            return
        }
        when (currentOption) {
            // These branches leave the option but keep the value already applied: the cancel
            // helpers copy current into original rather than restoring it.
            OPTION_LINE_SPACING -> {
                cancelLineSpacing()
                return
            }
            OPTION_MASKS -> {
                returnToOperationsMenu()
                return
            }
            OPTION_LETTER_SPACING -> {
                cancelLetterSpacing()
                return
            }
            OPTION_FONT_SIZE -> {
                resetFontSize()
                return
            }
            OPTION_POSITIONING -> {
                closePositioningOptions()
                return
            }
        }
        when (currentMode) {
            // With a layer in the main menu, non-blank text goes on to operations and blank text
            // removes the layer. Both return. With no layer, it falls through and the activity
            // closes.
            MODE_NONE -> {
                component?.let { textCompo ->
                    val textContent = textCompo.getText()
                    if (textContent.trim().isNotEmpty()) {
                        showOperationsMenu()
                    } else if (callRemoveEmptyTextOnBackPress) {
                        textEditorListener?.removeText(currentCookie.text.trim().isNotEmpty())
                    }
                    return
                }
            }

            MODE_EDIT_TEXT -> {
                // Leaving the operations menu with non-empty text outside mask mode saves fill
                // color, texture, gradient and font. applyDefaultTextStyle reads these back for
                // the next styled text.
                component?.let { textCompo ->
                    if (textCompo.getText().isNotEmpty() && !isMaskMode) {
                        val prefs = AppCore.getPreferences()
                        prefs.putInt("TEXT_EDITOR_FILL_COLOR", textCompo.getTextColor())
                        prefs.putInt("TEXT_EDITOR_FILL_TEXTURE", textCompo.getTextureId())
                        prefs.putInt("TEXT_EDITOR_FILL_GRADIENT", textCompo.getGradientId())
                        prefs.putInt("TEXT_EDITOR_FONT_ID", textCompo.getFontId())
                    }
                }
            }
        }
        (activity as? CloseListener)?.onClose()
    }

    /**
     * Back to the operations menu after a child panel: no option open, list visible, double-tap
     * editing allowed again.
     */
    private fun resetToMainState() {
        currentOption = OPTION_NONE
        showRecyclerContainer()
        layerHost?.setTextDoubleClickEnabled(true)
    }

    /**
     * Applies a cookie to the component and updates the path-dependent menus. sync false skips all
     * component changes. lineSpacingChanged forces a layout invalidation and sets the multiplier
     * again after applyCookie.
     */
    private fun restoreCookie(`object`: TextCookie, lineSpacingChanged: Boolean = true, sync: Boolean = true) {
        var currentPathId = -1
        component?.let { component ->
            val path = component.getTextPathDetails().getTextPath()
            if (path != null) {
                currentPathId = path.id
            }
            component.setSelected(false)
            if (lineSpacingChanged && sync) {
                component.invalidateLayout()
            }
            if (sync) {
                component.applyCookie(`object`, lineSpacingChanged, false, true)
                if (lineSpacingChanged) {
                    component.setLineSpacingMultiplier(`object`.lineSpacingMultiplier, true)
                }
            }
        }

        // A cookie whose path id differs from the layer's hides alignment and line spacing when
        // the new id is above -1, and restores them when it is -1 or less. The bar is rebuilt
        // because the vertical button depends on the path. A matching path only restores the
        // items, and a cookie without a path changes no items here.
        val newPath = `object`.textPathCookie
        if (newPath != null && currentPathId != newPath.textPathId) {
            currentPathId = newPath.textPathId
            if (currentPathId > -1) {
                hideTextPathMainMenuItems()
            } else {
                restoreTextPathMainMenuItems()
            }
            updateBottomBar()
        } else if (newPath != null) {
            restoreTextPathMainMenuItems()
        }

        updateTextPathMenus(currentPathId)
    }

    /**
     * Re-reads both snapshots from the component after a child panel changed it. They are then
     * equal, so reset buttons start disabled until something changes.
     */
    private fun syncCookiesAndPath() {
        component?.let { component ->
            val cookie = component.getCookie()
            originalCookie.copy(cookie)
            currentCookie.copy(cookie)

            val textPathId = component.getTextPathDetails().getTextPath()?.id ?: -1
            updateTextPathMenus(textPathId)
            if (currentMode == MODE_EDIT_TEXT) {
                updateBottomBar()
            }
        }
    }

    /**
     * Closes an open spacing or size option when a different item is tapped, keeping its value. A
     * history change is then begun for every item, including ones that only open a panel.
     * Returning false leaves the click unconsumed.
     */
    override fun onItemClick(
        adapter: RecyclerView.Adapter<*>,
        view: View,
        position: Int,
        id: Long,
    ): Boolean {
        val operation = id.toInt()
        if (operation != R.id.menu_letter_spacing && currentOption == OPTION_LETTER_SPACING) {
            cancelLetterSpacing()
        } else if (operation != R.id.menu_line_spacing && currentOption == OPTION_LINE_SPACING) {
            cancelLineSpacing()
        } else if (operation != R.id.menu_font_size && currentOption == OPTION_FONT_SIZE) {
            resetFontSize()
            updateBottomBar()
        }
        beginChange()
        when (operation) {
            R.id.menu_enter_text, R.id.menu_enter_styled_text -> {
                // Both entries go through onEnterTextClick, and the styled one only sets
                // pendingTextStyles on the way.
                pendingTextStyles = operation == R.id.menu_enter_styled_text
                onEnterTextClick()
            }

            R.id.menu_main_menu -> {
                // A main menu with one item offers no choice, so that item goes straight to the
                // keyboard instead of showing the menu.
                if (mainMenuAdapter.itemCount == 1) {
                    showKeyboard()
                } else {
                    currentMode = MODE_NONE
                    recyclerView.adapter = mainMenuAdapter
                    // The cache may have emptied since the menu was built, so the ready-text item
                    // is dropped again here.
                    if (TextCookieCache.getInstance().isEmpty) {
                        mainMenuAdapter.removeItem(R.id.menu_ready_text)
                    }
                    setupEmptyBottomBar()
                }
            }

            R.id.menu_transform -> openPositioningOptions()
            // Add and Delete act as the bottom bar's add and remove buttons.
            R.id.bottom_bar_add_button, R.id.bottom_bar_remove_text -> onClick(view)
            R.id.menu_ready_text -> openReadyTextDialog(true)
            R.id.menu_text_styles -> openTextStylesDialog(arguments?.get(ARG_SHOW_BLUR_OPTION) as? Boolean ?: false)
            R.id.menu_fill -> openFillOptions()
            R.id.menu_font_size -> setFontScaleReset()
            R.id.menu_fonts -> openFontsList(0)
            R.id.menu_text_background -> openTextBackgroundOptions()
            R.id.menu_text_border -> openBorderOptions()
            R.id.menu_text_shadow -> openShadowOptions()
            R.id.menu_text_mask -> openMaskMenu()
            R.id.menu_line_spacing -> selectLineSpacing()
            R.id.menu_letter_spacing -> selectLetterSpacing()
            R.id.menu_text_glow -> openGlowOptions()
            R.id.menu_text_path -> openTextPathOptions()
            R.id.menu_text_mirror -> openMirrorOptions()
            R.id.menu_text_presets -> {
                val intent = Intent(requireContext(), TextPresetListActivity::class.java)
                activityResultLauncher.launch(intent)
            }
        }
        return false
    }

    /**
     * Tapping letter spacing opens the slider at the cookie's multiplier converted to a progress
     * value, and tapping it again closes it with the value kept.
     */
    private fun selectLetterSpacing() {
        if (currentOption != OPTION_LETTER_SPACING) {
            currentOption = OPTION_LETTER_SPACING
            operationsAdapter.setSelected(R.id.menu_letter_spacing)
            val percent =
                BaseTextComponent.spacingToProgress(currentCookie.letterSpacingMultiplier).toFloat()
            setupScrollBar(R.id.scroll_bar_letter_spacing, percent)
            updateResetButtonEnabled(currentOption)
        } else {
            cancelLetterSpacing()
        }
    }

    private fun selectLineSpacing() {
        if (currentOption != OPTION_LINE_SPACING) {
            currentOption = OPTION_LINE_SPACING
            operationsAdapter.setSelected(R.id.menu_line_spacing)
            val percent = EditorTextComponent.lineSpacingToProgress(currentCookie.lineSpacingMultiplier).toFloat()
            setupScrollBar(R.id.scroll_bar_line_spacing, percent)
            updateResetButtonEnabled(currentOption)
        } else {
            cancelLineSpacing()
        }
    }

    /**
     * Opening font size makes the current size and scale the baseline, so reset goes back to the
     * value at opening. The slider uses id menu_font_size, which onProgressChanged and
     * onScaleChanged test. A second tap closes the option. It needs a selected component, or the
     * !! throws.
     */
    private fun setFontScaleReset() {
        if (currentOption != OPTION_FONT_SIZE) {
            originalCookie.fontSize = currentCookie.fontSize
            originalCookie.scaleFactor = currentCookie.scaleFactor
            currentOption = OPTION_FONT_SIZE
            operationsAdapter.setSelected(R.id.menu_font_size)
            val progress = component!!.getFontScaleValue()
            setupScrollBar(R.id.menu_font_size, progress)
            updateResetButtonEnabled(currentOption)
        } else {
            resetFontSize()
        }
    }

    /**
     * Replaces the bar with reset, slider and apply. The reset button and slider are kept in
     * fields so the reset and scale handlers can change them later.
     */
    private fun setupScrollBar(id: Int, value: Float) {
        val bar = bottomBar
        bar.removeAllViews()
        sizeResetButton = bar.addResetButton()
        scrollBarContainer = bar.addScrollBarContainer(50, id, value)
        bar.addApplyButton()
    }

    /**
     * Only border, shadow, mirror, glow and fill open a panel; any other setup does nothing.
     */
    private fun openSingleOption() {
        when (singleOptionSetup) {
            TextEditorActivity.SingleOptionSetup.BORDER -> openBorderOptions()
            TextEditorActivity.SingleOptionSetup.SHADOW -> openShadowOptions()
            TextEditorActivity.SingleOptionSetup.MIRROR -> openMirrorOptions()
            TextEditorActivity.SingleOptionSetup.GLOW -> openGlowOptions()
            TextEditorActivity.SingleOptionSetup.FILL -> openFillOptions()
            else -> {}
        }
    }

    /**
     * Alignment and line spacing come back only for text with more than one line. The change runs
     * in a coroutine on lifecycleScope and the Job is returned.
     */
    private fun restoreTextPathMainMenuItems(): Job {
        return lifecycleScope.launch {
            val textCompo = component
            if (textCompo != null && textCompo.getLineCount() > 1) {
                operationsAdapter.restoreItem(R.id.menu_text_alignment)
                operationsAdapter.restoreItem(R.id.menu_line_spacing)
            }
        }
    }

    private fun hideTextPathMainMenuItems(): Job {
        return lifecycleScope.launch {
            operationsAdapter.removeItem(R.id.menu_text_alignment)
            operationsAdapter.removeItem(R.id.menu_line_spacing)
        }
    }

    /**
     * Tells the child panel shown now to reload its packs; a child of any other type is ignored.
     */
    fun refreshChildPacks() {
        when (val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)) {
            is TextFillOptionsFragment -> fragment.refreshPacks()
            is TextBorderOptionsFragment -> fragment.refreshPacks()
            is TextBackgroundOptionsFragment -> fragment.refreshSimpleOptionsAlt()
            is TextFontsListFragment -> fragment.refreshPacks()
        }
    }

    /**
     * Same dispatch as refreshChildPacks, but the background panel gets its simple-options refresh
     * and fonts are not refreshed.
     */
    fun updateChildOptions() {
        when (val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)) {
            is TextFillOptionsFragment -> fragment.refreshPacks()
            is TextBackgroundOptionsFragment -> fragment.refreshSimpleOptions()
            is TextBorderOptionsFragment -> fragment.refreshPacks()
        }
    }

    /**
     * Does nothing before the bottom bar exists, or when the undo button is not in the current bar
     * layout.
     */
    fun setUndoButtonEnabled(isEnabled: Boolean) {
        if (isBottomBarCreated()) {
            val view: View? = bottomBar.findViewById<ImageView>(R.id.bottom_bar_undo)
            view?.isEnabled = isEnabled
        }
    }

    fun setRedoButtonEnabled(isEnabled: Boolean) {
        if (isBottomBarCreated()) {
            val view: View? = bottomBar.findViewById<ImageView>(R.id.bottom_bar_redo)
            view?.isEnabled = isEnabled
        }
    }

    /**
     * Results that arrive through the older request-code path are passed on to the child panel
     * shown now.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * hideKeyboardAndClear runs first, while the host callbacks it uses still exist, and commits
     * any open edit. The component's editor listener goes back to the activity when it implements
     * one, and the other listeners are cleared. The lifetime layer lock is lifted last.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideKeyboardAndClear()
        component?.apply {
            setTextEditorListener(context as? TextEditorListener)
            setTextColorListener(null)
            setGradient(null)
            setTextPresetListener(null)
        }
        mainMenuAdapter.release()
        operationsAdapter.release()
        recyclerView.adapter = null

        textEditorListener = null
        layerHost = null
        bottomToolsListener = null
        selectedLayerProvider = null

        if (disableNotSelectedLayersTouches) {
            viewportListener?.setOtherLayersTouchable(true)
        }

        viewportListener = null
    }

    /**
     * Runs on every selection change. The new component is wired to this fragment, and its
     * snapshots are filled once its bounds are ready, unless the state was restored. An open child
     * panel is closed when the selection moves between two different layers.
     */
    override fun onSelectionChanged() {
        val previousComponent = component
        val selectedComponent = getComponentProvider()?.getCurrentComponent() as? EditorTextComponent
        selectedComponent?.apply {
            addOnBoundsReadyListener {
                if (!isStateRestored()) {
                    val cookie = getCookie()
                    originalCookie.copy(cookie)
                    currentCookie.copy(cookie)
                }
            }
            setTextEditorListener(this@TextOptionsFragment)
            setTextColorListener(this@TextOptionsFragment)
            setGradient(this@TextOptionsFragment)
            setTextPresetListener(this@TextOptionsFragment)
            if (!isTextEditing()) {
                layerHost?.setTextDoubleClickEnabled(true)
            }
        }
        component = selectedComponent

        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is BaseOptionsFragment2<*>) {
            if (previousComponent != null && previousComponent != component) {
                FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
                showRecyclerContainer()
            }
        } else {
            recyclerViewContainer.visibility = View.VISIBLE
        }

        val textLayer = selectedLayerProvider?.getSelectedLayer() as? TextLayer
        // A layer with text and no forced keyboard: an open edit field is closed for the previous
        // layer; a layer that asked for editing gets the keyboard; otherwise the operations menu
        // shows.
        if (component != null) {
            if (component?.getText()?.isEmpty() != true && !forceShowKeyboard) {
                if (editText != null) {
                    hideKeyboard(previousComponent ?: component, true)
                    return
                }
                if (textLayer != null && textLayer.isEditRequested()) {
                    showKeyboard()
                    return
                }
                showOperationsMenu()
                return
            }
        }
        // No layer, or an empty layer without a forced keyboard: the main menu shows if it has
        // more than one item. Otherwise the keyboard opens after 300 ms, and forceShowKeyboard is
        // cleared so the forced keyboard happens only once.
        if (!forceShowKeyboard || component == null) {
            if (mainMenuAdapter.itemCount != 1) {
                currentMode = MODE_NONE
                recyclerView.adapter = mainMenuAdapter
                setupEmptyBottomBar()
                return
            }
        }
        if (isMaskMode && component?.getText()?.isEmpty() == true) {
            textEditedOnce = false
        }
        forceShowKeyboard = false
        showKeyboard(300L)
    }

    /**
     * Lets the layer go: editing ends, listeners are detached, and highlight, preset and selection
     * states are turned off. Inline options tied to the layer close, and the mask option also
     * gives movement back. The component field itself is left for onSelectionChanged to replace.
     */
    fun releaseComponent() {
        component?.let { textCompo ->
            textCompo.finishEditing()
            textCompo.setTextEditorListener(context as? TextEditorListener)
            textCompo.setTextColorListener(null)
            textCompo.setGradient(null)
            textCompo.setTextPresetListener(null)
            textCompo.setSelected(false)
            textCompo.setPresetMode(false)
            textCompo.setHighlighted(false)
            textCompo.onDeselected()
            val option = currentOption
            if (option == OPTION_LINE_SPACING || option == OPTION_LETTER_SPACING || option == OPTION_MASKS || option == OPTION_FONT_SIZE) {
                if (option == OPTION_MASKS) {
                    textCompo.setMaskEditMode(false)
                    textCompo.setMovable(true)
                }
                operationsAdapter.setSelected(-1)
                currentOption = OPTION_NONE
            }
        }
    }

    /**
     * Moves slider values into currentCookie and the component. For font size, progress + 50
     * becomes the scale, so progress 30 gives 80, and it applies only when it differs from the
     * current scale. The size is then stored unscaled: text size divided by the font size ratio.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        when (scrollBar.id) {
            R.id.scroll_bar_letter_spacing -> {
                currentCookie.letterSpacingMultiplier =
                    BaseTextComponent.progressToSpacing(scrollBar.progress)
                component?.setLetterSpacingMultiplier(currentCookie.letterSpacingMultiplier, true)
            }

            R.id.scroll_bar_line_spacing -> {
                currentCookie.lineSpacingMultiplier = EditorTextComponent.progressToLineSpacing(scrollBar.progress)
                component?.setLineSpacingMultiplier(currentCookie.lineSpacingMultiplier, true)
            }

            R.id.menu_font_size -> {
                component?.let { textCompo ->
                    val newScale = (scrollBar.progress + 50).toFloat()
                    if (newScale != textCompo.getFontScaleValue()) {
                        textCompo.setFontScaleValue(newScale)
                        currentCookie.fontSize = textCompo.getTextSize2() / textCompo.getFontSizeRatio()
                    }
                }
            }
        }
        updateResetButtonEnabled(currentOption)
    }

    override fun onTextPresetSelected(cookie: TextCookie) {
        onTextStylesDialogForward(cookie, true)
    }

    override fun onCookieSynced() {
        syncCookiesAndPath()
    }

    /**
     * A drag is wrapped in one history change that starts at touch-down.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    /**
     * Line count can change with spacing or size, so path menus are refreshed before the change is
     * committed.
     */
    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        val pathId = component?.getTextPathDetails()?.getTextPath()?.id ?: -1
        updateTextPathMenus(pathId)
        commitChange()
    }

    /**
     * Scale changes from the component, such as a pinch, keep the cookie in step. They move the
     * slider only when the font size slider is the one shown.
     */
    override fun onScaleChanged(value: Float, scaleProgress: Float) {
        currentCookie.scaleFactor = value
        scrollBarContainer?.apply {
            if (id == R.id.menu_font_size) {
                setValueByIndex(scaleProgress)
            }
        }
    }

    /**
     * Runs the suspend version on the view's lifecycle scope with history enabled.
     */
    override fun onTextStylesDialogForward(cookie: TextCookie?, isFullRestore: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            onTextStylesDialogForward(cookie, isFullRestore, true)
        }
    }

    /**
     * Applies a style from a dialog or preset. With no layer, an empty one is added first and
     * marked pending. After onAddText the host must have selected the new layer, or the !! calls
     * throw. applyStartWithOption runs at the end in every case.
     */
    suspend fun onTextStylesDialogForward(cookie: TextCookie?, isFullRestore: Boolean, withHistory: Boolean) {
        if (component == null) {
            textChangePending = true
            layerHost?.onAddText(null)
        }
        if (TextCookieCache.getInstance().isEmpty) {
            mainMenuAdapter.removeItem(R.id.menu_ready_text)
        }
        showOperationsMenu()
        if (textChangePending) {
            textChangePending = false
            if (component!!.getText().isNotEmpty() && withHistory) {
                beginChange("REMOVE")
                commitChange("ADD")
            }
        } else {
            (selectedLayerProvider?.getSelectedLayer() as? TextLayer)?.setEditRequested(false)
        }
        // The cookie is applied inside a COMMON history pair. If its text is empty, the layer's
        // current text is kept, or the default text string is used when the layer is empty too.
        // isFullRestore decides whether line spacing is re-applied.
        if (cookie != null) {
            if (withHistory) {
                beginChange("COMMON")
            }
            val text = component!!.getText()
            originalCookie.copy(cookie)
            currentCookie.copy(cookie)
            if (cookie.text.isEmpty()) {
                if (text.isNotEmpty()) {
                    originalCookie.text = text
                    currentCookie.text = text
                } else {
                    originalCookie.text = resources.getString(R.string.default_text)
                    currentCookie.text = originalCookie.text
                }
            }
            restoreCookie(currentCookie, isFullRestore)
            setVerticalButtonSelected(cookie.isVertical)
            if (withHistory) {
                commitChange("COMMON")
            }
        }
        applyStartWithOption()
    }

    /**
     * Waits for a layer when none exists or it is empty. A layer with text gets the style as one
     * COMMON history change.
     */
    suspend fun applyTextPreset(cookie: TextCookie?) {
        if (component == null || component!!.getText().isEmpty()) {
            waitForComponent()
        }
        if (component != null && component!!.getText().isNotEmpty()) {
            if (cookie != null) {
                showOperationsMenu()
                beginChange("COMMON")
                originalCookie.copy(cookie)
                currentCookie.copy(cookie)
                restoreCookie(currentCookie, false)
                commitChange("COMMON")
            }
        } else {
            if (component == null) {
                textChangePending = true
                layerHost?.onAddText(cookie)
            } else {
                originalCookie.copy(cookie)
                currentCookie.copy(cookie)
                restoreCookie(currentCookie, false)
            }
            showKeyboard(250L)
        }
        component?.setPresetMode(false)
    }

    /**
     * A layer with text goes to the operations menu. Otherwise the main menu returns, without
     * ready text if the cache is now empty.
     */
    override fun onReadyTextDialogClosed() {
        currentMode = MODE_NONE
        if (component != null && component!!.getText().isNotEmpty()) {
            onReadyTextApplied(false)
            return
        }
        if (TextCookieCache.getInstance().isEmpty) {
            mainMenuAdapter.removeItem(R.id.menu_ready_text)
        }
        recyclerView.adapter = mainMenuAdapter
        setupEmptyBottomBar()
    }

    override fun onReadyTextDialogShown() {}

    /**
     * Called by the ready-text dialog; openKeyboard chooses between typing and the operations
     * menu.
     */
    override fun onReadyTextApplied(openKeyboard: Boolean) {
        if (TextCookieCache.getInstance().isEmpty) {
            mainMenuAdapter.removeItem(R.id.menu_ready_text)
        }
        if (openKeyboard) {
            showKeyboard()
        } else {
            showOperationsMenu()
        }
    }

    override fun onTextDataChanged() {
        updateTextIcon()
    }

    override fun onKeyboardRequested() {
        showKeyboard()
    }

    /**
     * While typing, a refresh ends the edit and shows the operations menu.
     */
    override fun onTextRefresh() {
        component?.let { textCompo ->
            if (textCompo.isTextEditing()) {
                hideKeyboard(textCompo, true)
            }
        }
    }

    /**
     * Forwarded only when the child panel is an options fragment itself.
     */
    override fun onChildOptionChanged(option: Int) {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is BaseOptionsFragment2<*>) {
            fragment.onChildOptionChanged(option)
        }
    }

    override fun onLineSpacingMenuToggled(enabled: Boolean) {
        setLineSpacingMenuVisible(enabled)
    }

    override fun onAlignmentMenuToggled(enabled: Boolean) {
        setTextAlignmentMenuVisible(enabled)
    }

    /**
     * The keyboard's Done key ends typing the way apply does. Any other action is left to the
     * field.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard(component)
            return true
        }
        return false
    }

    /**
     * Dispatches bottom bar and panel clicks by view id. Erase and delete both go to
     * handleDeleteClick, and the flip buttons act only while the mask option is open, each in its
     * own history change.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_vertical_text -> {
                toggleVerticalText()
            }

            R.id.bottom_bar_cross_button -> {
                onClose()
            }

            // The keyboard bar's apply ends the typing; the menus' apply closes the open option or the editor.
            R.id.bottom_bar_apply_button -> {
                if (editText != null) applyTextEditFromClick() else onClose()
            }

            R.id.reset_button -> resetCurrentOption()
            R.id.bottom_bar_erase_button -> handleDeleteClick()
            R.id.bottom_bar_delete_button -> handleDeleteClick()

            R.id.bottom_bar_remove_text -> {
                textEditorListener?.removeText(true)
            }

            R.id.text_register_button -> {
                syncTextStyle()
            }

            R.id.menu_flip_horizontal -> {
                if (currentOption == OPTION_MASKS) {
                    beginChange()
                    component?.let {
                        it.setMaskFlipH(!it.isMaskFlipH())
                    }
                    commitChange()
                }
            }

            R.id.menu_flip_vertical -> {
                if (currentOption == OPTION_MASKS) {
                    beginChange()
                    component?.let {
                        it.setMaskFlipV(!it.isMaskFlipV())
                    }
                    commitChange()
                }
            }

            R.id.bottom_bar_redo -> bottomToolsListener?.onRedo()
            R.id.bottom_bar_undo -> bottomToolsListener?.onUndo()
            R.id.bottom_bar_clone_button -> cloneLayer()

            // The history change begun here is closed later, through textChangePending, when the
            // new layer's edit finishes.
            R.id.bottom_bar_add_button -> {
                beginChange()
                onAddNewText()
            }

            // Needs a selected layer. The button shows the new state before the component is
            // switched.
            R.id.bottom_bar_double_tap -> {
                val doubleTapEnabled: Boolean = component!!.isDoubleTapEnabled()
                tapToggleButton?.isSelected = !doubleTapEnabled
                component!!.setDoubleTapEnabled(!doubleTapEnabled)
            }
        }
    }

    private fun cloneLayer() {
        layerHost?.onCloneText()
    }

    /**
     * A layer with text gets an empty sibling layer. An empty current layer sends the panel back
     * to the main menu instead of stacking another empty layer.
     */
    private fun onAddNewText(): Job {
        return viewLifecycleOwner.lifecycleScope.launch {
            val text = component?.getText()
            if (!text.isNullOrEmpty()) {
                textChangePending = true
                layerHost?.onAddText(null)
            } else {
                currentMode = MODE_NONE
                recyclerView.adapter = mainMenuAdapter
                setupEmptyBottomBar()
            }
        }
    }

    /**
     * Makes a layer when none exists. For styled entry into an empty layer, it applies the saved
     * preferences style if useDefaultTextStyle is set, or else a copy of the previous layer's
     * style. The flag is then cleared and the keyboard opens after 200 ms.
     */
    private fun onEnterTextClick(): Job {
        return viewLifecycleOwner.lifecycleScope.launch {
            if (component == null) {
                createLayerText()
            } else if (pendingTextStyles) {
                val text = component?.getText()
                if (text != null && text.isEmpty()) {
                    if (useDefaultTextStyle) {
                        val cookie = component!!.getCookie()
                        applyDefaultTextStyle(cookie)
                        component!!.applyStyle(cookie, false)
                    } else {
                        val lastComponent = layerHost?.getPreviousComponent()
                        if (lastComponent is EditorTextComponent) {
                            val cookie = TextCookie(lastComponent.getCookie())
                            component?.applyStyle(cookie, false)
                        }
                    }
                }
            }
            useDefaultTextStyle = false
            showKeyboard(200L)
        }
    }

    private fun applyTextEditFromClick() {
        // The operations menu is shown after hiding only when no styles dialog or start option
        // comes next.
        hideKeyboard(component, !pendingTextStyles && !hasStartWithOption())
        if (isSingleOptionMode()) {
            val text = component?.getText()
            if (text != null && text.isNotEmpty()) {
                openSingleOption()
            }
        } else {
            // Apply also closes an open font size option, keeping the new size.
            if (currentOption == OPTION_FONT_SIZE) {
                resetFontSize()
            }
            if (pendingTextStyles && !isMaskMode) {
                pendingTextStyles = false
                openTextStylesDialog(arguments?.get(ARG_SHOW_BLUR_OPTION) as? Boolean ?: false)
            } else if (hasStartWithOption()) {
                applyStartWithOption()
            }
        }
    }

    /**
     * Rebuilds the operations bar: optional add, delete (shown per showRemoveButton), clone,
     * vertical toggle, optional undo and redo, then apply. Clone is enabled only when the layer
     * has text and isCloneEnabled is true. The host is notified once the bar exists.
     */
    private fun updateBottomBar(isCloneEnabled: Boolean = true, isVerticalButtonEnabled: Boolean = true) {
        editTextBottomBar?.visibility = View.GONE
        val bar = bottomBar
        bar.visibility = View.VISIBLE
        bar.removeAllViews()

        if (showAddButton) {
            bar.addIconButton(R.id.bottom_bar_add_button, R.drawable.ic_add, R.id.bottom_bar_add_button)
        }
        removeButton = bar.addDeleteButton()
        removeButton?.visibility = if (showRemoveButton) View.VISIBLE else View.GONE

        component?.let {
            if (showCloneButton) {
                val cloneButton = bar.addCloneButton()
                cloneButton.isEnabled = it.getText().isNotEmpty() && isCloneEnabled
            }
            val path = it.getTextPathDetails().getTextPath()
            val pathId = path?.id ?: -1
            // The vertical button appears only when the path id is -1 or Int.MAX_VALUE and the
            // layer's draw type isn't SVG.
            if ((pathId == -1 || pathId == Int.MAX_VALUE) && it.getDrawType() != DrawFigureBgHelper.DrawType.SVG) {
                val verticalButton = bar.addVerticalTextButton()
                verticalButton.isEnabled = isVerticalButtonEnabled
                verticalButton.isSelected = it.isVertical()
                toggleButton = verticalButton
            }
        }

        if (showUndoRedo) {
            bar.addUndoButton()
            bar.addRedoButton()
        }
        bar.addEmptyLayout()
        // The apply icon becomes a forward arrow when ARG_SHOW_FORWARD_BUTTON is set.
        // requireArguments throws if the fragment has no arguments, which newInstance2 always
        // supplies.
        bar.addApplyButton(
            if (requireArguments().getBoolean(ARG_SHOW_FORWARD_BUTTON, false)) R.drawable.ic_forward else R.drawable.ic_apply
        )
        bottomToolsListener?.onBottomBarCreated()
    }

    private fun setupMaskBottomBar() {
        val bar = bottomBar
        bar.removeAllViews()
        bar.addFlipHorizontalButton()
        bar.addFlipVerticalButton()
        bar.addEmptyLayout()
        bar.addApplyButton()
    }

    private fun setupEmptyBottomBar() {
        val bar = bottomBar
        bar.removeAllViews()
        bar.addEmptyLayout()
        bar.addApplyButton()
    }

    private fun showRecyclerContainer() {
        recyclerViewContainer.visibility = View.VISIBLE
    }

    private fun hideRecyclerContainer() {
        recyclerViewContainer.visibility = View.GONE
    }

    /**
     * While typing, delete empties both the edit field and the layer. With the mask option open,
     * it removes the mask and returns to the menu. Other modes ignore it.
     */
    private fun handleDeleteClick() {
        when (currentMode) {
            MODE_SIMPLE_EDIT -> {
                editText?.setText("")
                component?.setComponentText("")
            }

            MODE_EDIT_TEXT ->
                if (currentOption == OPTION_MASKS) {
                    resetMask()
                    returnToOperationsMenu()
                }
        }
    }

    /**
     * Mask 0 with both flips off is written to both snapshots, so it becomes the new baseline, and
     * is applied as one history change.
     */
    private fun resetMask() {
        originalCookie.maskId = 0
        currentCookie.maskId = 0
        currentCookie.isMaskFlipH = false
        currentCookie.isMaskFlipV = false
        originalCookie.isMaskFlipH = false
        originalCookie.isMaskFlipV = false
        beginChange()
        component?.setTextMask(originalCookie.maskId, true)
        commitChange()
    }

    /**
     * Only the live cookie changes, so originalCookie still holds the mask from when the list was
     * opened.
     */
    private fun applyMask(maskId: Int) {
        component?.let { textCompo ->
            currentCookie.maskId = maskId
            textCompo.setTextMask(maskId, true)
        }
    }

    /**
     * Vertical text is recentered, hides alignment and letter spacing, and keeps line spacing.
     * Horizontal text shows alignment and line spacing only for more than one line, and letter
     * spacing unless it is Arabic. The whole toggle is one history change when withHistory is set.
     */
    private fun toggleVerticalText(withHistory: Boolean = true) {
        if (withHistory) {
            beginChange()
        }
        component?.let {
            val isVertical = !it.isVertical()
            it.setVertical(isVertical)
            toggleButton?.isSelected = isVertical
            if (isVertical) {
                it.moveToCenter()
                setTextAlignmentMenuVisible(false)
                setLineSpacingMenuVisible(true)
                setLetterSpacingMenuVisible(false)
            } else {
                setTextAlignmentMenuVisible(it.getLineCount() > 1)
                setLineSpacingMenuVisible(it.getLineCount() > 1)
                setLetterSpacingMenuVisible(!it.isArabicText())
            }
        }
        if (withHistory) {
            commitChange()
        }
    }

    /**
     * Letter spacing goes back to 0.0 and the slider moves to match, all in one history change.
     */
    private fun resetLetterSpacing() {
        beginChange()
        currentCookie.letterSpacingMultiplier = 0.0f
        component?.setLetterSpacingMultiplier(
            currentCookie.letterSpacingMultiplier,
            true
        )
        val percent =
            BaseTextComponent.spacingToProgress(currentCookie.letterSpacingMultiplier)
        scrollBarContainer?.setValueByIndex(percent.toFloat())
        commitChange()
    }

    /**
     * Line spacing goes back to 1.0 with the slider moved to match. The reset button is then
     * disabled, though resetCurrentOption recomputes it right after.
     */
    private fun resetLineSpacing() {
        beginChange()
        currentCookie.lineSpacingMultiplier = 1.0f
        component?.setLineSpacingMultiplier(currentCookie.lineSpacingMultiplier, true)
        val percent = EditorTextComponent.lineSpacingToProgress(currentCookie.lineSpacingMultiplier)
        scrollBarContainer?.setValueByIndex(percent.toFloat())
        sizeResetButton?.apply { isEnabled = false }
        commitChange()
    }

    /**
     * Restores the size and scale captured when the option opened. The stored size is multiplied
     * back by the ratio, which undoes the division in onProgressChanged. The slider value is read
     * after the size is applied but before the scale.
     */
    private fun resetFontScale() {
        beginChange()
        currentCookie.scaleFactor = originalCookie.scaleFactor
        currentCookie.fontSize = originalCookie.fontSize

        component?.apply {
            applyFontSize(originalCookie.fontSize * getFontSizeRatio())
            val scaledValue = getFontScaleValue()
            applyScale(originalCookie.scaleFactor, false)
            scrollBarContainer?.setValueByIndex(scaledValue)
            this.finishLayout()
        }
        commitChange()
    }

    override fun onPause() {
        super.onPause()
        if (editText != null) {
            // Typing is ended when the fragment pauses, and the text is centered as the keyboard
            // closes. An open edit field implies a selected layer here, or the !! throws.
            hideKeyboard(component!!, true, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restored state tells the base class not to overwrite the snapshots from
        // onSelectionChanged's bounds listener.
        setStateRestored(savedInstanceState != null)

        // Defaults here apply only when an argument is missing. Clone defaults to false here but
        // to true in newInstance2.
        showUndoRedo = arguments?.get(ARG_SHOW_UNDO_REDO) as? Boolean ?: true
        showAddButton = arguments?.get(ARG_SHOW_ADD_BUTTON) as? Boolean ?: false
        // The clone flag is stored under its own key by newInstance2.
        showCloneButton = arguments?.get(ARG_SHOW_CLONE_BUTTON) as? Boolean ?: false
        showRemoveButton = arguments?.get(ARG_SHOW_REMOVE_BUTTON) as? Boolean ?: true
        callRemoveEmptyTextOnBackPress =
            arguments?.get(ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS) as? Boolean ?: true
        disableNotSelectedLayersTouches =
            arguments?.get(DISABLE_NOT_SELECTED_LAYERS_TOUCHES) as? Boolean ?: false
        // The forced keyboard and preset flags are read only on a fresh start, so recreating the
        // view doesn't reopen the keyboard or repeat preset handling.
        if (savedInstanceState == null) {
            forceShowKeyboard = arguments?.get(ARG_FORCE_SHOW_KEYBOARD) as? Boolean ?: false
            isTextPreset = arguments?.get(ARG_IS_TEXT_PRESET) as? Boolean ?: false
        }

        editTextBottomBar = view.findViewById(R.id.edit_text_bottom_bar)
        editTextBottomBar?.setOnClickListener(this)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)

        // The list is laid out along the panel's side in landscape and across it in portrait.
        if (AppCore.isLandscape()) {
            LayoutUtils.setupVerticalRecyclerView(
                recyclerView,
                resources.getDimensionPixelSize(R.dimen.options_panel_size)
            )
        } else {
            LayoutUtils.setupHorizontalRecyclerView(recyclerView, resources.getDimensionPixelSize(R.dimen.options_panel_size))
        }

        initMenuAdapters()

        // Waits until a component is available; then the lifetime lock is applied if it was
        // requested.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()

            if (disableNotSelectedLayersTouches && component != null) {
                viewportListener?.setOtherLayersTouchable(false)
            }
        }
    }

    /**
     * Each panel opener below sets currentOption, disables double-tap editing, hides the list and
     * swaps the child fragment in right away. The border panel gets a restricted pack list only
     * when ARG_SHOW_ONLY_FONT_PACKS_IN_ADD_ONS is set, otherwise null.
     */
    private fun openBorderOptions() {
        currentOption = OPTION_BORDER
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()

        val packs: IntArray? = if (requireArguments().getBoolean(ARG_SHOW_ONLY_FONT_PACKS_IN_ADD_ONS, false)) {
            intArrayOf(5)
        } else
            null

        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.fragment_layout,
            TextBorderOptionsFragment.newInstance(packs),
            "TextBorderOptionsFragment"
        )
    }

    private fun openTextPathOptions() {
        currentOption = OPTION_PATH
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.fragment_layout,
            TextPathOptionsFragment.newInstance(),
            "TextPathOptionsFragment"
        )
    }

    private fun openMirrorOptions() {
        currentOption = OPTION_MIRROR_OPTIONS
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.fragment_layout,
            TextMirrorOptionsFragment.newInstance(),
            "TextMirrorOptionsFragment"
        )
    }

    private fun openShadowOptions() {
        currentOption = OPTION_SHADOW_OPTIONS
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.fragment_layout,
            TextShadowOptionsFragment.createInstance(),
            "TextShadowOptionsFragment"
        )
    }

    private fun openGlowOptions() {
        currentOption = OPTION_GLOW_OPTIONS
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()

        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.fragment_layout, TextGlowOptionsFragment.newInstance(), "TextGlowOptionsFragment"
        )
    }

    /**
     * Fill gets a two-pack list under the same argument, otherwise null.
     */
    private fun openFillOptions() {
        currentOption = OPTION_FILL_OPTIONS
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()

        val packs: IntArray? = if (requireArguments().getBoolean(ARG_SHOW_ONLY_FONT_PACKS_IN_ADD_ONS, false)) {
            intArrayOf(5, 7)
        } else
            null

        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.fragment_layout,
            TextFillOptionsFragment.newInstance(packs),
            "TextFillOptionsFragment"
        )
    }

    /**
     * Pack id and the two font pack flags are passed to the fonts list. currentOption is left as
     * it was.
     */
    private fun openFontsList(packId: Int = 0) {
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager,
            R.id.fragment_layout,
            TextFontsListFragment.newInstance(
                packId,
                showOnlyFontPacksInAddons = requireArguments().getBoolean(ARG_SHOW_ONLY_FONT_PACKS_IN_ADD_ONS, false),
                markViewedFontPacksAsChecked = requireArguments().getBoolean(ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED, false)
            ),
            "TextFontsListFragment"
        )
    }

    /**
     * The blur flag from the arguments is passed to the background panel.
     */
    private fun openTextBackgroundOptions() {
        currentOption = OPTION_TEXT_BACKGROUND
        layerHost?.setTextDoubleClickEnabled(false)
        hideRecyclerContainer()
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager, R.id.fragment_layout,
            TextBackgroundOptionsFragment.newInstance(arguments?.get(ARG_SHOW_BLUR_OPTION) as? Boolean ?: false),
            "TextBackgroundOptionsFragment"
        )
    }

    /**
     * Unlike the other panels, positioning is added only when its tag is absent. It leaves the
     * list and double-tap setting alone, and uses commitAllowingStateLoss, so the commit may be
     * lost if state was already saved.
     */
    private fun openPositioningOptions() {
        currentOption = OPTION_POSITIONING
        if (childFragmentManager.findFragmentByTag("TextPositioningOptionsFragment") == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_layout, TextPositioningOptionsFragment.newInstance(), "TextPositioningOptionsFragment")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Clears the option even when the fragment is already gone.
     */
    private fun closePositioningOptions() {
        currentOption = OPTION_NONE
        val fragment = childFragmentManager.findFragmentByTag("TextPositioningOptionsFragment")
        if (fragment != null) {
            FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
        }
    }

    /**
     * Resets only the three slider options, and only in MODE_EDIT_TEXT, then re-evaluates the
     * reset button.
     */
    private fun resetCurrentOption() {
        if (currentMode == MODE_EDIT_TEXT) {
            when (currentOption) {
                OPTION_LINE_SPACING -> resetLineSpacing()
                OPTION_LETTER_SPACING -> resetLetterSpacing()
                OPTION_FONT_SIZE -> resetFontScale()
            }
            updateResetButtonEnabled(currentOption)
        }
    }

    /**
     * The button is enabled while the live value differs from the baseline: line spacing 1.2
     * against 1.0, for example, enables it. Other options leave it as it is.
     */
    private fun updateResetButtonEnabled(option: Int) {
        val view = sizeResetButton ?: return
        when (option) {
            OPTION_LINE_SPACING -> view.isEnabled = originalCookie.lineSpacingMultiplier != currentCookie.lineSpacingMultiplier
            OPTION_LETTER_SPACING -> view.isEnabled = originalCookie.letterSpacingMultiplier != currentCookie.letterSpacingMultiplier
            OPTION_FONT_SIZE -> view.isEnabled = originalCookie.fontSize != currentCookie.fontSize
        }
    }

    /**
     * Closes the font size option and makes the current size the new baseline, then rebuilds the
     * operations bar.
     */
    private fun resetFontSize() {
        originalCookie.fontSize = currentCookie.fontSize
        currentOption = OPTION_NONE
        operationsAdapter.setSelected(-1)
        updateBottomBar()
    }

    /**
     * Closing keeps the new letter spacing by copying it into the baseline.
     */
    private fun cancelLetterSpacing() {
        originalCookie.letterSpacingMultiplier = currentCookie.letterSpacingMultiplier
        currentOption = OPTION_NONE
        operationsAdapter.setSelected(-1)
        updateBottomBar()
    }

    private fun cancelLineSpacing() {
        originalCookie.lineSpacingMultiplier = currentCookie.lineSpacingMultiplier
        currentOption = OPTION_NONE
        operationsAdapter.setSelected(-1)
        updateBottomBar()
    }

    /**
     * Leaves the mask list or any inline option for the operations list. The component is taken
     * out of mask editing and made movable again, and other layers are unlocked unless the
     * lifetime lock holds them.
     */
    private fun returnToOperationsMenu() {
        updateRecyclerView()
        currentOption = OPTION_NONE
        recyclerView.adapter = operationsAdapter
        component?.apply {
            setMaskEditMode(false)
            setMovable(true)
        }
        updateBottomBar()

        if (!disableNotSelectedLayersTouches) {
            viewportListener?.setOtherLayersTouchable(true)
        }
    }

    /** A fresh layout manager for the list that goes in: along the panel's side in landscape, across it in portrait. */
    private fun setupRecyclerView() {
        recyclerView.layoutManager = RecyclerUtils.createLayoutManager(requireContext())
    }

    /** Shows the option list from its first item. */
    private fun updateRecyclerView() {
        recyclerViewContainer.visibility = View.VISIBLE
        recyclerView.scrollToPosition(0)
    }

    /**
     * Hides the list and rebuilds the bar with clone and vertical text disabled.
     */
    fun hideBottomBar() {
        recyclerViewContainer.visibility = View.GONE
        updateBottomBar(false, false)
    }

    /**
     * Each visibility helper removes or restores one operations item in a coroutine and returns
     * its Job.
     */
    private fun setMirrorMenuVisible(isVisible: Boolean): Job {
        return lifecycleScope.launch {
            if (isVisible) {
                operationsAdapter.restoreItem(R.id.menu_text_mirror)
            } else {
                operationsAdapter.removeItem(R.id.menu_text_mirror)
            }
        }
    }

    private fun setTextAlignmentMenuVisible(isVisible: Boolean): Job {
        return lifecycleScope.launch {
            if (isVisible) {
                operationsAdapter.restoreItem(R.id.menu_text_alignment)
            } else {
                operationsAdapter.removeItem(R.id.menu_text_alignment)
            }
        }
    }

    private fun setLineSpacingMenuVisible(isVisible: Boolean): Job {
        return lifecycleScope.launch {
            if (isVisible) {
                operationsAdapter.restoreItem(R.id.menu_line_spacing)
            } else {
                operationsAdapter.removeItem(R.id.menu_line_spacing)
            }
        }
    }

    private fun setLetterSpacingMenuVisible(isVisible: Boolean): Job {
        return lifecycleScope.launch {
            if (isVisible) {
                operationsAdapter.restoreItem(R.id.menu_letter_spacing)
            } else {
                operationsAdapter.removeItem(R.id.menu_letter_spacing)
            }
        }
    }

    /**
     * Shows or hides menu items to fit the layer and path. Take two-line horizontal text with no
     * path (id -1): alignment, line spacing, mirror and, unless Arabic, letter spacing all show.
     * On any path id other than -1, only letter spacing can remain.
     */
    private fun updateTextPathMenus(textPathId: Int) {
        val textCompo = component ?: return
        textCompo.apply {
            val isMultiLine = getLineCount() > 1
            val isNoPathSelected = textPathId == -1
            setTextAlignmentMenuVisible(isMultiLine && isNoPathSelected && !isVertical())
            setLineSpacingMenuVisible(
                isNoPathSelected && (isMultiLine || isVertical())
            )
            setLetterSpacingMenuVisible(
                !isVertical() && !isArabicText()
            )
            setMirrorMenuVisible(isNoPathSelected)
        }
    }

    /**
     * The current style is backed up before the dialog, which receives the text lines joined with
     * their trailing newlines dropped. For example, "hello\n" and "world" become "hello\nworld". A
     * selected component is required.
     */
    private fun openTextStylesDialog(showBlur: Boolean) {
        component?.backupCookie()
        currentMode = MODE_TEXT_STYLES
        val text = component!!.getTextLines().joinToString("\n") { s ->
            if (s.endsWith("\n")) s.substring(0, s.length - 1) else s
        }
        val textColorDialog = TextStylesDialog.newInstance(
            text,
            component!!.getFontId(),
            currentMode == MODE_SIMPLE_EDIT,
            showBlur,
            this
        )
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager, R.id.fragment_layout,
            textColorDialog, "TextStylesDialog"
        )
        pendingTextStyles = false
    }

    /**
     * Backs up the style before the ready-text dialog replaces the child panel.
     */
    private fun openReadyTextDialog(isDefault: Boolean) {
        component?.backupCookie()
        currentMode = MODE_READY_TEXT
        val dialog = ReadyTextDialog.newInstance(isDefault, this)
        FragmentTransactions.replaceFragmentNow(
            childFragmentManager, R.id.fragment_layout,
            dialog, "ReadyTextDialog"
        )
    }

    /**
     * Returns false when the press was handled here and true to let the host go on. While typing
     * it defers to onBackPressed2. A child that reports it handled the press is removed, except in
     * single-option mode with an empty back stack, which returns true.
     */
    override fun onBackPressed(): Boolean {
        if (this.editText != null) {
            onBackPressed2()
            return false
        }

        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is BackPressHandler) {
            if (fragment.onBackPressed()) {
                if (isSingleOptionMode() && childFragmentManager.backStackEntryCount == 0) {
                    return true
                }
                FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
                if (childFragmentManager.backStackEntryCount < 1) {
                    resetToMainState()
                }
                syncCookiesAndPath()
            }
            return false
        }
        when (currentMode) {
            MODE_NONE -> {
                component?.let { textCompo ->
                    if (textCompo.getText().trim().isNotEmpty()) {
                        showOperationsMenu()
                        return false
                    }
                    if (callRemoveEmptyTextOnBackPress) {
                        textEditorListener?.removeText(
                            currentCookie.text.trim().isNotEmpty()
                        )
                        return false
                    }
                }
            }

            // Font size on back restores the size from when it opened, unlike onClose, which keeps
            // it. Spacing options keep their value. Blank text with no open option removes the
            // layer.
            MODE_EDIT_TEXT -> {
                when (currentOption) {
                    OPTION_LINE_SPACING -> {
                        cancelLineSpacing()
                        return false
                    }
                    OPTION_MASKS -> {
                        returnToOperationsMenu()
                        return false
                    }
                    OPTION_LETTER_SPACING -> {
                        cancelLetterSpacing()
                        return false
                    }
                    OPTION_FONT_SIZE -> {
                        resetFontScale()
                        resetFontSize()
                        return false
                    }
                    OPTION_POSITIONING -> {
                        closePositioningOptions()
                        return false
                    }
                }
                val text = component?.getText() ?: ""
                if (text.trim().isEmpty() && callRemoveEmptyTextOnBackPress) {
                    textEditorListener?.removeText(
                        currentCookie.text.trim().isNotEmpty()
                    )
                    return false
                }
            }
        }
        return true
    }

    /**
     * Begins the history change that applyTextEdit or hideKeyboardAndClear commits. It locks other
     * layers, blocks double-tap editing, enters MODE_SIMPLE_EDIT, hides the list and builds the
     * typing bar.
     */
    private fun showKeyboard(keyboardShowDelay: Long = 0L) {
        beginChange()
        component?.setOnTextEditListener(this)
        if (!disableNotSelectedLayersTouches) {
            viewportListener?.setOtherLayersTouchable(false)
        }
        layerHost?.setTextDoubleClickEnabled(false)
        currentMode = MODE_SIMPLE_EDIT
        hideRecyclerContainer()
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setupEditTextBar()

        // Gives up if the field can't take focus. After the delay it forces the keyboard up and
        // puts the cursor at the end. The keyboard height goes to the component, or the view's
        // height when none is reported.
        lifecycleScope.launch {
            val edit = editText ?: return@launch
            if (!edit.requestFocus()) {
                return@launch
            }
            delay(keyboardShowDelay)
            KeyboardActions.setKeyboardVisible(true)
            getInputMethodManager().showSoftInput(edit, InputMethodManager.SHOW_FORCED)
            edit.setSelection(edit.length())
            val editContentHeight = requireActivity().awaitKeyboardShow()
                ?: requireView().height

            component?.setKeyboardHeight(editContentHeight)
        }
        KeyboardActions.setKeyboardVisible(true)
    }

    /**
     * editText is cleared at once, so the rest of the fragment treats the keyboard as closed. The
     * rest runs on the activity's scope, which outlives this fragment's view. It returns false
     * when nothing had focus; then only the list returns and the callback runs, with no
     * applyTextEdit and so no commit.
     */
    private fun hideKeyboard(
        component: EditorTextComponent?,
        showOperationsMenu: Boolean = true,
        shouldCenterTextOnNextKeyboardClose: Boolean = false,
        onKeyboardClosed: () -> Unit = {},
    ): Boolean {
        component?.setOnTextEditListener(null)

        val focusedView: View? = editText ?: requireActivity().currentFocus

        if (focusedView != null) {
            editText = null

            val activity = requireActivity()
            activity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            activity.lifecycleScope.launch {
                focusedView.clearFocus()
                getInputMethodManager().hideSoftInputFromWindow(focusedView.windowToken, 0)
                showRecyclerContainer()
                if (component != null) {
                    if (shouldCenterTextOnNextKeyboardClose) {
                        component.moveToCenter()
                    }
                    applyTextEdit(component, showOperationsMenu, onKeyboardClosed)
                }
            }
            return true
        } else {
            showRecyclerContainer()
            onKeyboardClosed()
            return false
        }
    }

    /**
     * Teardown path for onDestroyView. The keyboard is hidden and the open change committed only
     * if an edit field existed, and other layers and double-tap editing are released.
     */
    private fun hideKeyboardAndClear() {
        component?.setOnTextEditListener(null)

        if (!disableNotSelectedLayersTouches) {
            viewportListener?.setOtherLayersTouchable(true)
        }

        layerHost?.setTextDoubleClickEnabled(true)
        val inputEditText = editText
        if (inputEditText != null) {
            requireActivity().window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            inputEditText.clearFocus()
            getInputMethodManager().hideSoftInputFromWindow(inputEditText.windowToken, 0)
            commitChange()
        }
        editText = null
    }

    private fun onOpenTextPresetsResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) {
            return
        }
        // Only the first cookie of the result is applied. It takes the current layer's uniqueId,
        // so the preset styles that layer; with no layer yet, applyTextPreset makes one from it.
        val multiTextCookie = result.data?.getParcelableExtra<MultiTextCookie>("multi_text_cookies") ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            (activity as? SuspendableHost)?.awaitReady()
            val cookie = TextCookie(multiTextCookie.textCookieList.first())
            component?.let { cookie.setUniqueId(it.getUniqueId()) }
            applyTextPreset(cookie)
            result.data?.getStringExtra("PRESET_NAME")?.let { dbName ->
                PresetLogger.logEditorEvent(requireActivity().javaClass.simpleName + "Preset", dbName)
                // The preset name is logged and tied to the layer's uniqueId after the preset is
                // applied. A layer must exist by then, or the !! throws.
                textEditorViewModel.addPreset(component!!.getUniqueId(), dbName)
            }
        }
    }

    /**
     * MODE_* values go in currentMode and OPTION_* values in currentOption. The code only compares
     * them for equality, so the gaps between them change nothing.
     */
    companion object {
        private const val MODE_NONE = 0
        private const val MODE_SIMPLE_EDIT = 1
        private const val MODE_READY_TEXT = 2
        private const val MODE_TEXT_STYLES = 3
        private const val MODE_EDIT_TEXT = 5

        private const val OPTION_NONE = 0
        private const val OPTION_FILL_OPTIONS = 2
        private const val OPTION_TEXT_BACKGROUND = 4
        private const val OPTION_BORDER = 10
        private const val OPTION_SHADOW_OPTIONS = 12
        private const val OPTION_LINE_SPACING = 13
        private const val OPTION_GLOW_OPTIONS = 14
        private const val OPTION_PATH = 16
        private const val OPTION_MASKS = 18
        private const val OPTION_LETTER_SPACING = 19
        private const val OPTION_MIRROR_OPTIONS = 20
        private const val OPTION_FONT_SIZE = 22
        private const val OPTION_POSITIONING = 23

        /**
         * These keys are read from the host activity's intent. The ARG_* keys below are read from
         * this fragment's arguments.
         */
        private const val SINGLE_OPTION_INDEX = "SINGLE_OPTION_INDEX"
        private const val START_WITH_OPTION_INDEX = "START_WITH_OPTION_INDEX"
        private const val IS_MASK_MODE = "IS_MASK_MODE"
        private const val DISABLE_TRANSFORM = "DISABLE_TRANSFORM"
        private const val SELECTED_PACK_ID = "SELECTED_PACK_ID"

        private const val ARG_SHOW_UNDO_REDO = "ARG_SHOW_UNDO_REDO"
        private const val ARG_SHOW_ADD_BUTTON = "ARG_SHOW_ADD_BUTTON"
        private const val ARG_SHOW_CLONE_BUTTON = "ARG_SHOW_CLONE_BUTTON"
        private const val ARG_SHOW_REMOVE_BUTTON = "ARG_SHOW_REMOVE_BUTTON"
        private const val ARG_IS_TEXT_PRESET = "ARG_IS_TEXT_PRESET"
        private const val ARG_FORCE_SHOW_KEYBOARD = "ARG_FORCE_SHOW_KEYBOARD"
        private const val ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS =
            "ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS"
        private const val ARG_SHOW_BLUR_OPTION = "ARG_SHOW_BLUR_OPTION"
        private const val DISABLE_NOT_SELECTED_LAYERS_TOUCHES =
            "DISABLE_NOT_SELECTED_LAYERS_TOUCHES"
        private const val ARG_SHOW_ONLY_FONT_PACKS_IN_ADD_ONS = "ARG_SHOW_ONLY_FONT_PACKS_IN_ADD_ONS"
        private const val ARG_SHOW_FORWARD_BUTTON = "ARG_SHOW_FORWARD_BUTTON"
        private const val ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED = "ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED"

        /**
         * Packs each flag into the arguments read in onViewCreated, updateBottomBar and the panel
         * openers. isTextPreset and forceShowKeyboard take effect only on the first creation of
         * the view.
         */
        fun newInstance2(
            showUndoRedo: Boolean = true,
            showAddButton: Boolean = false,
            showRemoveButton: Boolean = true,
            isTextPreset: Boolean = false,
            forceShowKeyboard: Boolean = false,
            callRemoveEmptyTextOnBackPress: Boolean = true,
            showBlurOption: Boolean = false,
            disableNotSelectedLayersTouches: Boolean = false,
            showCloneButton: Boolean = true,
            showOnlyFontPacksInAddons: Boolean = false,
            showForwardButton: Boolean = false,
            markViewedFontPacksAsChecked: Boolean = false
        ): TextOptionsFragment {
            val fragment = TextOptionsFragment()
            val args = Bundle()
            args.putBoolean(ARG_SHOW_UNDO_REDO, showUndoRedo)
            args.putBoolean(ARG_SHOW_ADD_BUTTON, showAddButton)
            args.putBoolean(ARG_SHOW_REMOVE_BUTTON, showRemoveButton)
            args.putBoolean(ARG_IS_TEXT_PRESET, isTextPreset)
            args.putBoolean(ARG_FORCE_SHOW_KEYBOARD, forceShowKeyboard)
            args.putBoolean(ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS, callRemoveEmptyTextOnBackPress)
            args.putBoolean(ARG_SHOW_BLUR_OPTION, showBlurOption)
            args.putBoolean(DISABLE_NOT_SELECTED_LAYERS_TOUCHES, disableNotSelectedLayersTouches)
            args.putBoolean(ARG_SHOW_CLONE_BUTTON, showCloneButton)
            args.putBoolean(ARG_SHOW_ONLY_FONT_PACKS_IN_ADD_ONS, showOnlyFontPacksInAddons)
            args.putBoolean(ARG_SHOW_FORWARD_BUTTON, showForwardButton)
            args.putBoolean(ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED, markViewedFontPacksAsChecked)
            fragment.arguments = args
            return fragment
        }
    }
}
