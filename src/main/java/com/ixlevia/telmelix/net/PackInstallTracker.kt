/*
 * Is the base for pack install trackers: subclasses supply the lifecycle hooks, from the running
 * and installed checks through start, preparation, preset install, error and finish. The protected
 * helpers record analytics for each install state. Each helper builds a map with the state and the
 * pack id, merges in the caller's userInfo, and logs it under the event name "Add-Ons
 * installs_V2". ProgressListener lets callers receive per-pack progress together with a typed
 * payload.
 */
package com.ixlevia.telmelix.net

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import kw.sX.SBmqV

abstract class PackInstallTracker {
    companion object;

    abstract fun isRunning(): Boolean
    abstract fun isInstalled(packId: Int): Boolean
    abstract fun onStart(pack: PackItem<*>)
    abstract suspend fun prepareInstall(pack: PackItem<*>)
    abstract suspend fun installPreset(pack: PackItem<*>, presetName: String)
    abstract fun onError(pack: PackItem<*>, errorMessage: String)
    abstract fun onFinish(pack: PackItem<*>)

    protected fun sendStartedEvent(packId: Int, userInfo: Map<String, String>?) {
        val eventArgs = HashMap<String, String>()
        eventArgs["state"] = "started"
        eventArgs["packId"] = packId.toString()
        // userInfo is merged after the fixed keys, so a userInfo entry named "state" or "packId"
        // replaces the value set above.
        userInfo?.let { eventArgs.putAll(it) }
        AppCore.logEventWithArgs("Add-Ons installs_V2", eventArgs)
    }

    protected fun sendErrorEvent(packId: Int, reason: Int, userInfo: Map<String, String>?) {
        val eventArgs = HashMap<String, String>()
        eventArgs["state"] = "error"
        eventArgs["packId"] = packId.toString()
        // The numeric reason is sent as its decimal string under "reason_v2"; the other three
        // events carry no reason.
        eventArgs["reason_v2"] = reason.toString()
        userInfo?.let { eventArgs.putAll(it) }
        AppCore.logEventWithArgs("Add-Ons installs_V2", eventArgs)
    }

    protected fun sendCancelledEvent(packId: Int, userInfo: Map<String, String>?) {
        val eventArgs = HashMap<String, String>()
        eventArgs["state"] = "cancelled"
        eventArgs["packId"] = packId.toString()
        userInfo?.let { eventArgs.putAll(it) }
        AppCore.logEventWithArgs("Add-Ons installs_V2", eventArgs)
    }

    protected fun sendInstalledEvent(packId: Int, userInfo: Map<String, String>?) {
        val eventArgs = HashMap<String, String>()
        // Unlike the other events, the "installed" value is stored under the key held in
        // SBmqV.rhKUmGCXrt rather than under a literal key.
        eventArgs[SBmqV.rhKUmGCXrt] = "installed"
        eventArgs["packId"] = packId.toString()
        userInfo?.let { eventArgs.putAll(it) }
        AppCore.logEventWithArgs("Add-Ons installs_V2", eventArgs)
    }

    fun interface ProgressListener<T> {
        fun onProgress(packId: Int, progress: Int, done: Boolean, payload: T)
    }
}
