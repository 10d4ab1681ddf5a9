package ui

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PIPEffectCookies

/**
 * Corrector for PiP (Picture in Picture) effect operations.
 * Rebuilds layers based on the h-pack ID.
 */
class PipEffectCorrector : OperationCorrector {
    override fun correct(operation: Operation, newWidth: Int, newHeight: Int) {
        val pipEffectCookies = operation.cookie() as PIPEffectCookies
        // The new dimensions are unused; the layers are rebuilt from the cookie's own hPackId.
        PIPEffectCookies.buildLayers(pipEffectCookies, pipEffectCookies.hPackId)
    }
}
