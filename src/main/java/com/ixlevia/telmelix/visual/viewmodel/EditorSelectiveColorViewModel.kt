/*
 * Keeps a table of integer selective-color adjustments with nine rows of four values, one row per
 * channel, fed by four float streams from optionsViewModel that write into the row of the
 * currently selected channel. restoreFromOperation seeds that table, an unchanged snapshot
 * (initialParams), mask settings and opacity from a saved operation or from zeros. It must run
 * after optionsViewModel and maskSettingsViewModel are assigned, because attrsStream is built
 * lazily from optionsViewModel's streams. hasUnsavedChanges compares the live state with the
 * snapshot, and save either returns to Idle or renders a bitmap off the main thread and adds or
 * replaces an operation.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.SelectiveColorCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.posters.utils.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector

class EditorSelectiveColorViewModel(
    savedState: SavedStateHandle,
) : BaseEditorViewModel(savedState, 20) {
    /**
     * Assigned only by restoreFromOperation, and hasUnsavedChanges reads it, so that method throws
     * if called before a restore.
     */
    lateinit var initialParams: Array<IntArray>
    private val brushPosition by SerializableValueDelegate(savedState, { MCBrushStore.getInstance().insertIndex }, null)
    private var selectionType by SerializableValueDelegate(savedState, { -1 }, null)
    /**
     * One shared instance that getAttrs overwrites and returns on each call.
     */
    private val selectiveCookies = SelectiveColorCookies(-1, -1, arrayOf())

    /**
     * Compared by equality in hasUnsavedChanges; restore updates it only when the saved mask id is
     * not -1.
     */
    private var initialUndoHistory: Vector<ColorSplashPath> by SerializableSavedStateDelegate(savedState, { Vector<ColorSplashPath>() }, null)
    private var initialMaskAlpha by SerializableValueDelegate(savedState, { 255 }, null)
    /**
     * Opacity as an alpha value, 255 by default; hasUnsavedChanges compares it against
     * initialMaskAlpha.
     */
    val maskAlphaStream by SavedStateLiveDataDelegate(savedState, 255, null)
    var maskAlpha: Int? by MutableLiveDataDelegate(maskAlphaStream, true)
    val editorModeStream by SavedStateLiveDataDelegate(savedState, EditorSelectiveColorMode.COLORS, null)
    var editorMode: EditorSelectiveColorMode by MutableLiveDataDelegate(editorModeStream, true)

    // colors
    val channelStream by SavedStateLiveDataDelegate(savedState, EditorSelectiveColorChannel.RED, null)
    var channel by MutableLiveDataDelegate(channelStream, true)
    /**
     * The first access reads optionsViewModel, so that lateinit field must be set before anything
     * touches attrsStream or noMaskFlag.
     */
    val attrsStream by lazyUnsynchronized { createSelectiveAttrs(this) }
    /**
     * Emits true while any adjustment in any row is nonzero, and suppresses repeats of the same
     * value.
     */
    val noMaskFlag by lazyUnsynchronized { createNoMaskFlag(this) }

    // sub view models
    lateinit var optionsViewModel: ColorCorrectionViewModel
    lateinit var maskSettingsViewModel: MaskSettingsViewModel
    var maskCookie: MaskAlgorithmCookie? = null
        private set

    private fun createSelectiveAttrs(model: EditorSelectiveColorViewModel): MediatorLiveData<Array<IntArray>> {
        // Columns 0 to 3 hold the cyan, magenta, yellow and black values, in the order the sources
        // below are registered.
        val result = MediatorLiveData<Array<IntArray>>().apply { value = Array(9) { IntArray(4) } }

        result.addSource(model.optionsViewModel.cyanStream, createSourceObserver(result, model, 0))
        result.addSource(model.optionsViewModel.magentaStream, createSourceObserver(result, model, 1))
        result.addSource(model.optionsViewModel.yellowStream, createSourceObserver(result, model, 2))
        result.addSource(model.optionsViewModel.blackStream, createSourceObserver(result, model, 3))

        return result
    }

    private fun createSourceObserver(
        result: MediatorLiveData<Array<IntArray>>,
        model: EditorSelectiveColorViewModel,
        i: Int,
    ) = Observer<Float> { applyAttrChange(result, model, i, it) }

    private fun applyAttrChange(
        result: MediatorLiveData<Array<IntArray>>,
        model: EditorSelectiveColorViewModel,
        i: Int,
        f: Float,
    ) {
        if (result.value == null) return
        val attrs = result.value!!
        // Floats are truncated toward zero, so with channel ordinal 2 and a magenta value of
        // 15.7f, attrs[2][1] becomes 15. Values equal to the stored ones are skipped, so
        // syncOptionsFromAttrs echoing a row back writes nothing.
        if (attrs[model.channel.ordinal][i] != f.toInt()) {
            attrs[model.channel.ordinal][i] = f.toInt()
            // The row is changed in place, then a shallow clone is set so the outer array is a new
            // object; the rows stay shared between the old and new arrays.
            result.value = result.value!!.clone()
        }
    }

    private fun createNoMaskFlag(model: EditorSelectiveColorViewModel): LiveData<Boolean> {
        val result = MediatorLiveData<Boolean>().apply {
            addSource(model.attrsStream) { updateNoMaskFlag(this, model, it) }
        }
        return result.distinctUntilChanged()
    }

    private fun updateNoMaskFlag(
        result: MediatorLiveData<Boolean>,
        model: EditorSelectiveColorViewModel,
        attrs: Array<IntArray>?,
    ) {
        // The attrs argument is ignored; the whole table is rescanned on every emission.
        result.value = !model.isMaskEmpty()
    }

    private fun syncOptionsFromAttrs() {
        val options = optionsViewModel
        // Assumes attrsStream holds a value; creation, reset and restore all set one.
        val attrs = attrsStream.value!!
        options.cyanStream.value = attrs[channel.ordinal][0].toFloat()
        options.magentaStream.value = attrs[channel.ordinal][1].toFloat()
        options.yellowStream.value = attrs[channel.ordinal][2].toFloat()
        options.blackStream.value = attrs[channel.ordinal][3].toFloat()
    }

    fun getAttrs() = selectiveCookies.apply {
        channel = this@EditorSelectiveColorViewModel.channel.ordinal
        // The cookie gets the array currently held by attrsStream itself, not a copy.
        attrs = attrsStream.value!!
    }

    fun isMaskEmpty(): Boolean {
        // A missing value counts as not empty.
        val attrs = attrsStream.value ?: return false
        return attrs.all { it.all { i -> i == 0 } }
    }

    fun hasUnsavedChanges(undoHistory: Vector<ColorSplashPath>): Boolean {
        val attrs = attrsStream.value ?: return false

        // Any mask-setting, opacity or undo-history change counts as unsaved. Otherwise, all-zero
        // attrs report changes only if initialParams held values.
        return if (!maskSettingsViewModel.hasChanges() && initialMaskAlpha == maskAlpha && undoHistory == initialUndoHistory) {
            // Example: with initialParams row 0 = [10,0,0,0] and all current values zero, the else
            // branch finds the 10 and reports a change.
            val isEmpty = attrsStream.value!!.all { it.all { i -> i == 0 } }

            if (!isEmpty) {
                // The return true inside these lambdas returns from hasUnsavedChanges itself on
                // the first cell that differs from initialParams.
                attrs.forEachIndexed { indexAttrs, intArray ->
                    initialParams[indexAttrs].forEachIndexed { index, value ->
                        if (intArray[index] != value) return true
                    }
                }
                false
            } else {
                initialParams.any { row -> row.any { it != 0 } }
            }
        } else {
            true
        }
    }

    fun onChannelSelected(newChannel: EditorSelectiveColorChannel) {
        // The channel must change before the sync, so the option streams show the new row and
        // their echoed values match that row.
        channel = newChannel
        syncOptionsFromAttrs()
        editorMode = EditorSelectiveColorMode.COLORS
    }

    fun onColorsModeSelected() {
        editorMode = EditorSelectiveColorMode.COLORS
    }

    fun onEditModeSelected() {
        editorMode = EditorSelectiveColorMode.EDIT
    }

    fun onMaskModeSelected() {
        editorMode = EditorSelectiveColorMode.MASK
    }

    fun onTextMaskModeSelected() {
        editorMode = EditorSelectiveColorMode.TEXT_MASK
    }

    fun reset() {
        optionsViewModel.pushValues()
        channel = EditorSelectiveColorChannel.RED
        maskSettingsViewModel.selectMask(1)
        maskAlpha = 255
        // Fresh zero arrays replace the table, so initialParams keeps its values and a later
        // comparison still detects the reset.
        attrsStream.value = Array(9) { IntArray(4) }
    }

    fun save(cookie: MaskAlgorithmCookie, makeResultBitmap: () -> Bitmap) {
        val undoHistory = cookie.undoHistory
        // When nothing changed, no bitmap is rendered and the editor returns to Idle at once.
        if (!hasUnsavedChanges(undoHistory)) {
            state.value = BaseEditorState.Idle
            return
        }

        state.value = BaseEditorState.SaveInProgress
        // Rendering and saving run on Dispatchers.Default, so the final state is posted rather
        // than set.
        viewModelScope.launch(Dispatchers.Default) {
            val bitmap = makeResultBitmap()

            photo.setBitmap2(bitmap, null)

            // A position of -1 adds a new operation; any other value replaces the operation at
            // that position.
            if (operationPosition == -1) {
                operationRepository.addOperation(operationType, cookie, bitmap, maskSettingsViewModel.undoHistory())
            } else {
                operationRepository.replaceOperation(operationPosition, operationType, cookie, bitmap, maskSettingsViewModel.undoHistory())
            }

            state.postValue(BaseEditorState.SuccessSaved)
        }
    }

    override fun restoreFromOperation(operation: Operation?) {
        if (operation != null) {
            maskCookie = operation.cookie() as MaskAlgorithmCookie
            if (maskCookie != null) {
                val attrs = maskCookie!!.attrs
                // Stored attrs are either a SelectiveColorCookies, which also restores the
                // selected channel, or a bare table, which leaves the channel unchanged.
                if (attrs is SelectiveColorCookies) {
                    initialParams = attrs.attrs
                    channel = EditorSelectiveColorChannel.values()[attrs.channel]
                } else {
                    initialParams = attrs as Array<IntArray>
                }
                // Each row is copied, so later edits never change the initialParams snapshot.
                attrsStream.value = initialParams.map { it.copyOf() }.toTypedArray()
                // The mask and the undo-history snapshot are restored only for a mask id other
                // than -1.
                if (maskCookie!!.maskId != -1) {
                    maskSettingsViewModel.restoreMask(
                        maskCookie!!.maskId,
                        maskCookie!!.isFlipH,
                        maskCookie!!.isFlipV,
                        maskCookie!!.isMaskInverted,
                        maskCookie!!.undoHistory,
                    )
                    initialUndoHistory = maskCookie!!.undoHistory
                }
                maskAlpha = maskCookie!!.maskOpacity
                initialMaskAlpha = maskAlpha!!
                // The slider value is the alpha converted by ColorUtils.alphaToProgressFloat,
                // minus 50.
                maskSettingsViewModel.setOpacityProgress(ColorUtils.alphaToProgressFloat(maskAlpha!!) - 50f)
                // Runs after the channel and table are restored so the option streams show the
                // restored row.
                syncOptionsFromAttrs()
            }
        } else {
            // With no operation, the snapshot is all zeros, and the opacity and its initial value
            // keep their default of 255.
            initialParams = Array(9) { IntArray(4) }
            attrsStream.value = initialParams.map { it.copyOf() }.toTypedArray()
            maskSettingsViewModel.setOpacityProgress(50f)
        }
    }
}
