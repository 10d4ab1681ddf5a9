package com.ixlevia.telmelix.visual

import com.ixlevia.telmelix.utils.activity_result_api.PickTextContract

/**
 * Applies the text cookie carried by the text dialog result
 */
internal suspend fun EditorDecorDesignActivity.startTextDialogWithResultCookie(result: PickTextContract.TextPickResult) {
    // The result must be a TextResult here, or the cast throws.
    onAddText((result as PickTextContract.TextPickResult.TextResult).textCookie)
}
