/*
 * Maps an integer operation id to one of the same ten remote-config FeatureState properties that
 * InstrumentConfigResolver looks up by name. Any id other than the ten listed gives null.
 */
package app.config

import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.FeatureState

class OperationConfigResolver(private val config: AppRemoteConfig) {
    fun findOperationConfig(operationId: Int): FeatureState? {
        return when (operationId) {
            132 -> config.skinBeautyState
            127 -> config.colorizeState
            122 -> config.welneVel
            134 -> config.sgState
            124 -> config.cartoonTool
            125 -> config.facialExpressionsState
            123 -> config.enhanceTool
            135 -> config.sdState
            116 -> config.removeObjectState
            128 -> config.uncropToolState
            else -> null
        }
    }
}
