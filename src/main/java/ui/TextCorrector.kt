package ui

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.TextCookie

/**
 * Corrector for TEXT operations.
 * Updates the text cookie canvas size.
 */
class TextCorrector : OperationCorrector {
    override fun correct(operation: Operation, newWidth: Int, newHeight: Int) {
        val cookie = operation.cookie() as TextCookie
        // Only bmpWidth and bmpHeight change; other cookie fields keep their values.
        cookie.bmpWidth = newWidth
        cookie.bmpHeight = newHeight
    }
}
