/*
 * Starts UXCam recording and toggles its short-break permission, posting both actions to the main
 * thread through the process lifecycle scope. Before each action, the remote config is checked:
 * the feature must be active and its key must decode to non-empty text. If either check fails,
 * recording is opted out. The started flag blocks a second start and makes allowShortBreak do
 * nothing until a start has run.
 */
package com.ixlevia.telmelix.utils.uxcam

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.FeatureState
import com.uxcam.UXCam
import com.uxcam.datamodel.UXConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2

class UXCamProviderImpl : UXCamProvider {

    /**
     * Last value sent to the SDK. Because it starts false, a first request for false is skipped.
     */
    private var allowedShortBreak = false
    private var started = false

    override fun start() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            startUXCam()
        }
    }

    override fun allowShortBreak(allow: Boolean) {
        // started is set inside a launched coroutine, so a call made right after start() can still
        // see false and be dropped.
        if (!started) return
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            applyShortBreak(allow)
        }
    }

    private fun getUxCamFeatureState(): FeatureState {
        val uxtConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return uxtConfig.uxcamState
    }

    private fun isUxCamConfigured(): Boolean {
        if (getUxCamFeatureState().isActive()) {
            // A null decode result becomes an empty string and counts as not configured.
            val decoded = ApiKeyDecoder.decode(getUxCamFeatureState().getKeyText())?.toString().orEmpty()
            if (decoded.isNotEmpty()) return true
        }
        return false
    }

    private fun startUXCam() {
        // Не запускаем, не конфигурирован или выключен — ничего не покажется
        if (!isUxCamConfigured()) {
            if (UXCam.optInOverallStatus()) UXCam.optOutOverall()
            // Reset so that a later start() can try again once the config turns active.
            started = false
            return
        }

        if (started) {
            return
        }
        started = true

        val uxCamKeyDecrypted = ApiKeyDecoder.decode(getUxCamFeatureState().getKeyText())?.toString().orEmpty()

        // Собираем конфиг и запускаем UX Cam
        val cfg = UXConfig.Builder(uxCamKeyDecrypted).build()
        UXCam.startWithConfiguration(cfg)

        if (!UXCam.optInOverallStatus()) {
            UXCam.optInOverall()
        }
        Logger2.log("UXCam started")
    }

    private fun applyShortBreak(allow: Boolean) {
        // Защиты
        if (!isUxCamConfigured()) {
            if (UXCam.optInOverallStatus()) UXCam.optOutOverall()
            allowedShortBreak = false
            return
        }
        // Repeating the current value skips the SDK call.
        if (allowedShortBreak == allow) return
        allowedShortBreak = allow

        // Вызов SDK
        Logger2.log("UXCam allowShortBreakForAnotherApp: $allow")
        UXCam.allowShortBreakForAnotherApp(allow)
    }
}
