package ui

import com.ixlevia.telmelix.data.BigDecorCookie
import com.ixlevia.telmelix.data.Operation
import clipart.ClipartRepository

/**
 * Corrector for BigDecor operations.
 * Updates the file path of the decor cookie.
 */
class BigDecorCorrector : OperationCorrector {
    override fun correct(operation: Operation, newWidth: Int, newHeight: Int) {
        // The cast throws ClassCastException if the cookie is not a BigDecorCookie.
        val cookie = (operation.cookie() as BigDecorCookie).getDecorCookie()
        val id = cookie.id
        // The new dimensions are unused; only the file path is refreshed from the clipart
        // repository by id.
        cookie.filePath = ClipartRepository.getInstance().findById(id).path
    }
}
