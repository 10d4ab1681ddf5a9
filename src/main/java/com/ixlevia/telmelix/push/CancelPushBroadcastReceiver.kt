/*
 * Runs when the user dismisses a push notification. It logs a cancellation event with the push
 * uid, and also logs the preset name for preset pushes.
 */
package com.ixlevia.telmelix.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.preset.PresetLogger

/**
 * Called when a push notification is swiped off / cancelled
 */
class CancelPushBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only the delete intent built by AppMessagingService is handled.
        if (intent.action != "ACTION_CANCEL_PUSH") return

        val pushAction = intent.getParcelableExtra<PushAction>("PUSH_ACTION") ?: return
        AppCore.logEventPairs("new_push_notification_cancelled", arrayOf("uid", pushAction.uid))

        if (pushAction is PushAction.OpenPreset) {
            PresetLogger.logPushCancelled(pushAction.presetName)
        }
    }
}
