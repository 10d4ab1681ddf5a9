/*
 * Clears the area rectangle of a SolteRiaCookies operation and ignores the canvas size; a cookie
 * of another type or a null rectangle leaves nothing to do.
 */
package ui

import android.graphics.RectF
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies

class SolteRiaCorrector : OperationCorrector {
    override fun correct(operation: Operation, newWidth: Int, newHeight: Int) {
        val solteRiaCookie = operation.cookie() as? SolteRiaCookies
        val areaRect: RectF? = solteRiaCookie?.areaRect
        areaRect?.setEmpty()
    }
}
