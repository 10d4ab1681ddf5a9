/*
 * Refreshes each SVG entry of a smart effect operation from SmartEffectStore. For each entry it
 * sets the pack file path, rescales the entry through StickerCorrector.scaleToCanvas with the
 * store's key, and copies the blend mode parsed from the stored item's path.
 */
package ui

import timber.log.Timber
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.SmartEffectCookies
import com.ixlevia.telmelix.data.SmartEffectMiniature
import com.ixlevia.telmelix.utils.BlendModeParser
import app.effects.SmartEffectStore

/**
 * Corrector for SMART_EFFECT operations.
 * Handles loading and scaling of SVG content for smart effects.
 */
class SmartEffectCorrector : OperationCorrector {

    override fun correct(operation: Operation, newWidth: Int, newHeight: Int) {
        val context = AppCore.getAppContext()
        val smartEffectCookies = operation.cookie() as SmartEffectCookies

        for (svgCookies in smartEffectCookies.svgCookies) {
            val id = svgCookies.id
            val sticker2: SmartEffectMiniature? = SmartEffectStore.instance.getItem(id)

            // Entries whose id is unknown to the store are logged and left untouched, and the loop
            // moves on to the next entry.
            if (sticker2 == null) {
                Timber.d("smart effect with id (%s) is null", id)
                continue
            }

            svgCookies.filePath = SmartEffectStore.instance.getPackFilePath(AppCore.getAppContext(), id)
            val key = SmartEffectStore.getKey6(id)
            StickerCorrector.scaleToCanvas(context, svgCookies, key, newWidth, newHeight)

            // When the path yields no mode, the existing xfermode index is kept; otherwise the
            // enum ordinal is stored.
            BlendModeParser.parseMode(sticker2.path)?.let { mode ->
                svgCookies.setXfermodeIndex(mode.ordinal)
            }
        }
    }
}
