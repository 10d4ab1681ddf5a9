/*
 * Checks that the ad's activity draws with hardware acceleration, first through its window flags
 * and then through the activity's manifest flags. If neither is set, it posts a UI-thread task
 * that sets the window flag. It then asks the video URL for its Content-Type header over a
 * connection made on the calling thread. Only an exact video/mp4 answer starts an ACTION_VIEW
 * intent; empty URIs, connection errors and other types end in a remote log entry instead.
 */
package app.mraid.action

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.WindowManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import ads.manager.view.AdViewManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import logging.VisxLogger

/**
 * Handles MRAID playVideo actions.
 * Enables hardware acceleration if needed, validates the video URI,
 * and launches the native video player.
 */
internal object PlayVideoHandler {

    /**
     * Attempts to play a video at the given URI string using the native video player.
     */
    fun playVideo(manager: AdViewManager, uriString: String?) {
        // The !! requires a non-null activity; a missing one throws before any check or log.
        val activity = manager.activity!!
        val window = activity.window
        var hardwareAccelerated = false
        if (window != null) {
            // A bitwise and isolates the flag, and any nonzero result means the window already
            // requests acceleration.
            val windowFlags = window.attributes.flags
            hardwareAccelerated =
                (windowFlags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0
        } else {
            Log.i("VISX_SDK --->", "Hardware acceleration not found in Activity")
        }
        if (!hardwareAccelerated) {
            // Fall back to the flag declared for the activity in the manifest.
            try {
                val packageManager = activity.packageManager
                val componentName = activity.componentName
                // getActivityInfo with flags 0 reads the activity's declared flags; a
                // NameNotFoundException leaves hardwareAccelerated false.
                val applicationFlags =
                    packageManager.getActivityInfo(componentName, 0).flags
                hardwareAccelerated =
                    (applicationFlags and ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0
            } catch (e: PackageManager.NameNotFoundException) {
                Log.i("VISX_SDK --->", "Hardware accelerated not found in MANIFEST")
            }
        }
        // The flag is set later on the UI thread, and playback checks continue here without
        // waiting for it.
        if (!hardwareAccelerated) {
            val currentActivity = manager.activity
            currentActivity?.runOnUiThread(Runnable {
                this.enableHardwareAcceleration(
                    manager
                )
            })
        }
        // This check runs after the acceleration step, so an empty URI can still cause
        // acceleration to be enabled.
        if (uriString == null || uriString.length == 0) {
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "PlayVideoHandler",
                "MraidPlayVideoFailed : URI String for video is NULL or empty. Native video player not called.",
                VisxLogLevel.INFO,
                "play",
                manager
            )
            return
        }
        // Starting from an empty string means a failed connection also reaches the not-a-video
        // branch, producing two failure logs.
        var mime: String? = ""
        try {
            val connection = URL(uriString).openConnection()
            try {
                // getHeaderField connects on demand and returns null when the header is absent,
                // which then fails the video/mp4 comparison.
                mime = connection.getHeaderField("Content-Type")
            } finally {
                (connection as? HttpURLConnection)?.disconnect()
            }
        } catch (e: IOException) {
            val errorString = Log.getStackTraceString(e)
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "PlayVideoHandler",
                "MraidPlayVideoFailed : $errorString",
                VisxLogLevel.INFO,
                "play",
                manager
            )
        }
        // The comparison is exact, so a header such as "video/mp4; charset=binary" or "Video/MP4"
        // counts as not a video.
        if (mime == "video/mp4") {
            val mediaIntent = Intent(Intent.ACTION_VIEW)
            mediaIntent.setDataAndType(Uri.parse(uriString), "video/mp4")
            // The intent is started with the manager's context, and the URI string is parsed again
            // for the intent data.
            manager.context.startActivity(mediaIntent)
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "PlayVideoHandler",
                "MraidPlayVideoStarted",
                VisxLogLevel.DEBUG,
                "play",
                manager
            )
        } else {
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "PlayVideoHandler",
                "MraidPlayVideoFailed : Provided URL is not a video.",
                VisxLogLevel.INFO,
                "play",
                manager
            )
        }
    }

    /**
     * Enables the FLAG_HARDWARE_ACCELERATED window flag on the current activity.
     */
    private fun enableHardwareAcceleration(manager: AdViewManager) {
        // The activity is read again when the task runs; a null activity or window skips the flag
        // without logging.
        val activity = manager.activity
        if (activity != null) {
            val window = activity.window
            if (window != null) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        }
    }
}
