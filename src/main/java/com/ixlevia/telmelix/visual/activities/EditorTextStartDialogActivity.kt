/*
 * Hosts a start dialog for creating text and routes its outcomes to a router, child activities or
 * a result for the caller. View-model events from the text editor view model are mapped to router
 * actions or to the art-style chooser. Presets from the download view model are handled once each,
 * steered by two stored preferences. A successful result from either launched child activity
 * becomes this activity's own result before it finishes, and the toolbar title follows the
 * fragment back stack.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import callbacks.TextStartCallbacks
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.databinding.ActivityTextEditorStartDialogBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.activity_result_api.PickTextContract
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.PreferenceProperty
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.ArtStylesChooserActivity
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel
import com.ixlevia.telmelix.visual.viewmodel.TextEditorViewModel2
import com.ixlevia.telmelix.visual.viewmodel.ViewEvent
import app.highlight.HighlightManager2

/**
 * Activity-host for the text editor start dialog.
 */
class EditorTextStartDialogActivity : BaseActivity(), TextStartCallbacks {

    private val binding by ViewBindingProperty(this, ActivityTextEditorStartDialogBinding::inflate)

    private val textViewModel: TextEditorViewModel2 by viewModels()
    private val presetViewModel: PresetDownloadViewModel by viewModels()

    /**
     * Both launchers are registered as property initializers, so registration happens before the
     * activity starts, as the Activity Result API requires.
     */
    private val artStylesLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onArtStylesResult(result)
        }

    private val editorLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onTextEditorResult(result)
        }

    private val forwardTarget by PreferenceProperty(
        "KEY_FORWARD_TARGET",
        PickTextContract.ForwardTarget.EDITOR_TEXT_ACTIVITY
    )

    private val applyPostProcess by PreferenceProperty("APPLY_POST_PROCESS", false)

    /**
     * Evaluated once on first use, so the choice between the post-process screen and the editor is
     * fixed by the preference value read at that moment.
     */
    private val postProcessIntent by lazyUnsynchronized { createEditorIntent() }

    /**
     * Building the router forces postProcessIntent first, so the forward target and the intent are
     * both captured when the router is first reached: in onCreate on a fresh start, otherwise at
     * the first routed event.
     */
    private val controller by lazyUnsynchronized { createController() }

    private fun onArtStylesResult(result: ActivityResult) {
        finishWithArtStylesResult(result)
    }

    private fun onTextEditorResult(result: ActivityResult) {
        finishWithEditorResult(result)
    }

    /**
     * Applies the operations of a preset to the current OperationsManager.
     */
    private fun applyPresetOperations(preset: Preset) {
        // Replaces the operations held by the shared operations manager and switches it to preset
        // mode, state that any later screen reading that manager will see.
        val om = AppCore.getOperationsManager()
        om.setOperations(preset.operations)
        om.setPresetMode(true)
    }

    private fun openArtStylesChooser() {
        val chooser = ArtStylesChooserActivity.createIntent(this, 17)
        artStylesLauncher.launch(chooser)
    }

    private fun createEditorIntent(): Intent =
        if (applyPostProcess) {
            Intent(this, PostProcessActivity::class.java).apply {
                putExtra("OPERATION_TYPE", 18)
            }
        } else {
            Intent(this, TextEditorActivity::class.java)
        }

    private fun createController(): TextEditorRouter = TextEditorRouter(this, forwardTarget, postProcessIntent)

    private fun openTextEditorWithPreset(presetName: String) {
        HighlightManager2.getInstance().dismissById(R.id.text_styles_list)
        // Starts from a copy of the launching intent's extras, or an empty bundle if there are
        // none, then adds the preset name and edit flag, which override any same-named keys from
        // the caller.
        val intent = Intent(this, TextEditorActivity::class.java)
            .putExtras(this.intent.extras ?: Bundle())
            .putExtra("PRESET_NAME", presetName)
            .putExtra("EDIT_PRESET_OPERATION", true)
        editorLauncher.launch(intent)
    }

    private fun returnPresetToCaller(preset: Preset) {
        // Only the first operation of type 18 is returned; if the preset has none, no result is
        // set and the activity stays open. The cookie must be Parcelable, or the cast throws
        // ClassCastException.
        preset.operations.firstOrNull { it.type() == 18 }?.let { operation ->
            val result = Intent().apply {
                putExtra("multi_text_cookies", operation.cookie() as Parcelable)
                putExtra("PRESET_NAME", preset.name)
            }
            setResult(RESULT_OK, result)
            finish()
        }
    }

    private fun observeViewModels() {
        textViewModel.presetEvents.observe(this) { event -> event?.let { dispatchViewEvent(it) } }
        // Two chained filters: the first drops null values, the second consumes the event, so an
        // event already handled, for example one redelivered after recreation, never reaches
        // handlePresetResult.
        val nonNullPresets = FilteredLiveData(presetViewModel.presetLiveData) { value -> value != null }
        FilteredLiveData(nonNullPresets) { value -> consumeValue(value!!) }
            .observe(this) { value -> handlePresetResult(value!!) }
    }

    /**
     * Has a side effect: the first call marks the event handled and returns true, any later call
     * returns false.
     */
    private fun consumeValue(value: LiveDataEvent<Preset>): Boolean = value.getContentIfNotHandled() != null

    private fun handlePresetResult(value: LiveDataEvent<Preset>) {
        // peekContent is used because consumeValue has already taken the content through
        // getContentIfNotHandled.
        val preset = value.peekContent()
        val name = preset.name
        // Branch order matters: with applyPostProcess true and forwardTarget EDITOR_TEXT_ACTIVITY,
        // the preset is applied and saved but no editor is launched.
        when {
            applyPostProcess -> {
                applyPresetOperations(preset)
                textViewModel.savePreset(name)
            }

            forwardTarget == PickTextContract.ForwardTarget.EDITOR_TEXT_ACTIVITY -> {
                applyPresetOperations(preset)
                openTextEditorWithPreset(name)
            }

            else -> returnPresetToCaller(preset)
        }
    }

    private fun dispatchViewEvent(event: ViewEvent) = handleViewEvent(event)

    private fun onNavigationClick(v: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun updateToolbarTitle() {
        // An empty back stack means only the start dialog's root content is showing.
        if (supportFragmentManager.backStackEntryCount == 0) {
            binding.toolbar.setTitle(R.string.create_text)
        } else {
            binding.toolbar.setTitle(R.string.text_fonts)
        }
    }

    private fun finishWithArtStylesResult(result: ActivityResult) {
        // A non-OK result leaves this activity open, returning the user to the dialog.
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun finishWithEditorResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // Forwards the editor's result data unchanged to this activity's caller.
            setResult(RESULT_OK, result.data)
            finish()
        }
    }

    private fun handleViewEvent(event: ViewEvent) {
        // CancelEvent is deliberately ignored; every other event maps to one router action or to
        // the chooser.
        when (event) {
            is ViewEvent.CancelEvent -> Unit

            is ViewEvent.UndoEvent -> controller.finishWithDefault()

            is ViewEvent.RedoEvent -> controller.showTextStyleFragment()

            is ViewEvent.ResetEvent -> openArtStylesChooser()

            is ViewEvent.PresetSelectedEvent -> controller.finishWithPreset(event.presetName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationIcon(R.drawable.ic_back_button)
        binding.toolbar.setNavigationOnClickListener { v: View -> onNavigationClick(v) }
        supportFragmentManager.addOnBackStackChangedListener(EditorTextStartDialogFragmentListener(this))
        // The start dialog is shown only on a fresh creation; after recreation the fragment
        // manager restores its own fragments.
        if (savedInstanceState == null) {
            controller.showStartDialog(true)
        }
        // Observers are registered on every creation, including after recreation, and are bound to
        // this activity's lifecycle.
        observeViewModels()
    }

    override fun onFinishRequested() {
        // Finishes with RESULT_OK and no data intent.
        setResult(RESULT_OK)
        finish()
    }

    override fun onTextStartDismissed() {
        // The host Activity finishes in onFinishRequested; nothing to do here.
    }

    companion object {
        @JvmStatic
        fun handleBackStackChanged(activity: EditorTextStartDialogActivity) {
            activity.updateToolbarTitle()
        }
    }
}
