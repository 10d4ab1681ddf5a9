/*
 * Stand-in for AppConsent's notice configuration (com.sfbx.appconsentv3), which no registry serves.
 */
package com.sfbx.appconsentv3.ui.model

class ACConfiguration private constructor(
    val forceApplyGDPR: Boolean,
    val fullScreenMode: Boolean,
    val validationButtonsVertical: Boolean
) {
    class Builder {
        private var forceApplyGDPR = false
        private var fullScreenMode = false
        private var validationButtonsVertical = false

        fun setForceApplyGDPR(value: Boolean) = apply { forceApplyGDPR = value }

        fun setFullScreenMode(value: Boolean) = apply { fullScreenMode = value }

        fun setNeedToDisplayValidationButtonsVertically(value: Boolean) = apply { validationButtonsVertical = value }

        fun build() = ACConfiguration(forceApplyGDPR, fullScreenMode, validationButtonsVertical)
    }
}
