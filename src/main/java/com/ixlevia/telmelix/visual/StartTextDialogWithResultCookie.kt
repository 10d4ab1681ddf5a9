package com.ixlevia.telmelix.visual

import com.ixlevia.telmelix.utils.activity_result_api.PickTextContract

/**
 * Applies the text cookie carried by the text dialog result
 */
internal suspend fun EditorDecorDesignActivity.startTextDialogWithResultCookie(result: PickTextContract.Result) {
    // The result must be a Cookie here, or the cast throws.
    applyTextCookie((result as PickTextContract.Result.Cookie).textCookie)
}
