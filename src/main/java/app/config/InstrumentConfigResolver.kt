/*
 * Maps an instrument name to its FeatureState in the remote config, reading the property on each
 * call. A name must match one of ten exact, case-sensitive strings; any other name, or null, falls
 * to else and gives null.
 */
package app.config

import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.FeatureState

class InstrumentConfigResolver(private val config: AppRemoteConfig) {
    fun findInstrumentConfig(instrumentName: String?): FeatureState? {
        return when (instrumentName) {
            "skin_beauty" -> config.skinBeautyState
            "colorize" -> config.colorizeState
            "welnevel" -> config.welneVel
            "stickers.generation" -> config.sgState
            "cartoon_tool" -> config.cartoonTool
            "facial_recognition" -> config.facialExpressionsState
            "enhance_tool" -> config.enhanceTool
            "text_to_image" -> config.sdState
            "remove_object" -> config.removeObjectState
            "uncrop_tool" -> config.uncropToolState
            else -> null
        }
    }
}
