package com.ixlevia.telmelix.visual

import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.activity_result_api.PickTextContract
import com.ixlevia.telmelix.utils.preset.PresetLogger
import com.ixlevia.telmelix.visual.components.CollageTextEditorView

/**
 * Applies the text cookie, then assigns the picked preset to the selected text view
 */
internal suspend fun EditorDecorDesignActivity.startTextDialogWithCookie(
    cookie: TextCookie?,
    result: PickTextContract.TextPickResult
) {

    onAddText(cookie)
    // Runs after the cookie is applied; if the selected view is not a text view, nothing is logged
    // or recorded.
    val view = draggableLayout.selectedView as? CollageTextEditorView ?: return
    // The result must be a MultiTextResult here, or the cast throws.
    PresetLogger.logEditorEvent("EditorDecorDesignActivityPreset", (result as PickTextContract.TextPickResult.MultiTextResult).presetName)
    textEditorViewModel.addPreset(view.component.uniqueId, result.presetName)
}
