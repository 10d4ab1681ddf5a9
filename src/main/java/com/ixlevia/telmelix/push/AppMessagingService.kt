/*
 * Turns incoming Firebase push messages into system notifications, unless pushes are disabled or
 * the app is in the foreground. onMessageReceived logs receipt and tracks push versions in
 * preferences, which can suppress a message. showNotification then resolves the push action and
 * fetches an optional picture. buildAndShowNotification posts the result. Tapping the notification
 * opens MainActivity and dismissing it reaches CancelPushBroadcastReceiver, both with the push
 * action under PUSH_ACTION.
 */
package com.ixlevia.telmelix.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.flurry.android.marketing.messaging.FlurryMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.VersionComparator
import com.ixlevia.telmelix.utils.preset.PresetLogger
import com.ixlevia.telmelix.visual.MainActivity

import kotlinx.coroutines.runBlocking

import logging.Logger2

// Receives push messages and shows them as notifications.
class AppMessagingService : FirebaseMessagingService() {

    // Sound, vibration and lights
    private val notificationDefaults: Int
        get() = Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS

    private val pendingIntentFlags: Int
        get() = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /**
     * With a non-null bitmap it is used both as the large icon and as the expanded big picture;
     * otherwise the message is shown as expandable big text.
     */
    private fun buildAndShowNotification(pushAction: PushAction?, title: String, message: String, bmpIcon: Bitmap?) {
        val context = AppCore.getAppContext()
        // Without a notification manager nothing is posted.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            ?: return

        val cancelNotificationIntent = Intent(context, CancelPushBroadcastReceiver::class.java).apply {
            // CancelPushBroadcastReceiver ignores any broadcast whose action differs from this
            // string.
            action = "ACTION_CANCEL_PUSH"
            putExtra("PUSH_ACTION", pushAction)
        }

        // Set onClick of notification
        val onClickIntent = Intent(context, MainActivity::class.java).apply {
            action = "ACTION_CLICK_ON_PUSH"
            // Brings an existing MainActivity task forward instead of stacking a new instance.
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra("PUSH_ACTION", pushAction)
        }

        // Both pending intents use request code 0 with FLAG_UPDATE_CURRENT, so each new push
        // overwrites the extras of the previous one's intents.
        val onClickPendingIntent = PendingIntent.getActivity(context, 0, onClickIntent, pendingIntentFlags)
        val onCancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelNotificationIntent, pendingIntentFlags)

        val notificationBuilder = NotificationCompat.Builder(context, "ps_push_channel")
            .setAutoCancel(true)
            .setContentIntent(onClickPendingIntent)
            .setDefaults(notificationDefaults)
            .setSmallIcon(R.drawable.ic_push)
            .setLargeIcon(bmpIcon)
            .setDeleteIntent(onCancelPendingIntent)
            .apply {
                setContentTitle(title)
                setContentText(message)
            }

        val notification = if (bmpIcon != null) {
            NotificationCompat.BigPictureStyle(notificationBuilder)
                .bigPicture(bmpIcon)
                .setSummaryText(message)
                .build()
        } else {
            NotificationCompat.BigTextStyle(notificationBuilder).bigText(message).build()
        }
        if (notification != null) {
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        }

        // On systems with channels, a notification on a channel that does not exist is not shown,
        // so the channel is created before every notify; repeating the call for an existing id
        // does not add a second channel.
        if (FeatureFlags.hasNotificationChannels()) {
            val channel = NotificationChannel("ps_push_channel", "What's New Channel", NotificationManager.IMPORTANCE_DEFAULT)
                .apply {
                    lightColor = Color.GREEN
                    enableLights(true)
                }
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 means a newer push replaces the one already on screen.
        notificationManager.notify(0, notification)
    }

    private fun showNotification(message: PushMessage) {
        with(message) {
            // Blocks the current thread until the push action is resolved, because the Glide
            // callbacks below need it.
            val pushAction = runBlocking { message.toPushAction() }
            // A push lacking a title or text is dropped without a notification.
            if (title.isNotEmpty() && this.message.isNotEmpty()) {
                if (picUrl.isNotEmpty()) {
                    // Both listener callbacks post the notification, so a failed picture download
                    // still yields a text-only notification.
                    Glide.with(applicationContext)
                        .asBitmap()
                        .load(picUrl)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                buildAndShowNotification(pushAction, title, this@with.message, null)
                                return false
                            }

                            override fun onResourceReady(bmp: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                buildAndShowNotification(pushAction, title, this@with.message, bmp)
                                return false
                            }
                        }).submit()
                } else {
                    buildAndShowNotification(pushAction, title, this.message, null)
                }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val preferences = PSApplication.getInstance().preferenceStore
        val isEnabled = preferences.getBoolean("IS_PUSH_ENABLED")
        // Disabled pushes are dropped before the message is parsed, leaving only a status event.
        if (!isEnabled) {
            AppCore.logEventPairs("PushPreset_v2", arrayOf("status", "disabled"))
            return
        }

        val message = remoteMessage.toPushMessage()
        AppCore.logEventPairs("new_push_notification_received", arrayOf("uid", message.uid))
        // Receipt is already logged, but no notification is shown while the app is in the
        // foreground.
        if (FlurryMessaging.isAppInForeground()) return

        with(message) {
            val appVersion = this.appVersion
            val pushVersion = this.pushVersion
            if (presetName.isNotEmpty()) {
                PresetLogger.logPushReceived(presetName)
            }

            // Records that a push named a target app version, with a "1" marker.
            if (appVersion.isNotEmpty()) {
                preferences.putString("PUSH_WITH_VERSION_CAME", "1")
                preferences.putString("PUSH_APP_VERSION", appVersion)
            }

            if (pushVersion.isNotEmpty()) {
                var oldVersion = preferences.getString("PUSH_VERSION")
                // On the first versioned push the stored version equals the incoming one, so
                // neither branch below fires and the notification is shown.
                if (oldVersion.isNullOrEmpty()) {
                    preferences.putString("PUSH_VERSION", pushVersion)
                    oldVersion = pushVersion
                }

                val nums1 = oldVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val nums2 = pushVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // Example: stored "2.1", push "3.0" takes the first branch, since the major 2 is
                // below 3. Stored "2.1", push "2.3" takes the second branch. Equal or older
                // versions change nothing.
                if (nums1.isNotEmpty() && nums2.isNotEmpty()) {
                    try {
                        when {
                            // A higher major version stores the new version and clears the opened
                            // marker, then shows the notification.
                            Integer.parseInt(nums1[0]) < Integer.parseInt(nums2[0]) -> {
                                preferences.putString("PUSH_VERSION", pushVersion)
                                preferences.putString("PUSH_FOR_VERSION_OPENED", "0")
                            }

                            VersionComparator.compareVersions(oldVersion, pushVersion) < 0 -> {
                                preferences.putString("PUSH_VERSION", pushVersion)
                                // A newer minor version that follows an opened version push resets
                                // the marker and suppresses this notification.
                                if (preferences.getBoolean("PUSH_FOR_VERSION_OPENED")) {
                                    preferences.putString("PUSH_FOR_VERSION_OPENED", "0")
                                    return@onMessageReceived
                                }
                            }
                        }
                    } catch (e: NumberFormatException) {
                        // A non-numeric major part is logged and skipped, and the notification is
                        // still shown.
                        Logger2.error(e, "Parse push version error")
                    }
                }
            }

            showNotification(message)
        }
    }

    companion object
}
