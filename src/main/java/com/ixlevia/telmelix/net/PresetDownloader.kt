/*
 * Downloads named preset files over HTTP into a "presets" directory under the app data directory.
 * downloadAsync runs each download on one background thread, and downloadNow runs it on the
 * caller's thread. The shared queue keeps a name from starting twice while it is pending or
 * running, and cancelled marks names whose cancellation was asked for. Each task fetches the file,
 * writes it through a temp file and turns the outcome into a PresetResult. It then reports through
 * the listener or EventBus and frees the name in cleanup.
 */
package com.ixlevia.telmelix.net

import com.ixlevia.ai.colorize.constants.ColorizeStringConstants
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FileIOTools
import timber.log.Timber
import ui.geometry.PresetDownloadEvent
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Vector
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class PresetDownloader {
    interface DownloadListener {
        fun onPresetDownloaded(presetName: String)
    }

    var listener: DownloadListener? = null

    /**
     * Vector is synchronized, so the executor thread and callers can share it. A name stays here
     * from queuing until its task's cleanup.
     */
    private val queue = Vector<String>()
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Names flagged here make isCancelled report true even when the call itself was not cancelled.
     */
    private val cancelled: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    /**
     * Cancels every running and queued call of this client, not only the named one, and empties
     * the whole queue. The name is flagged in cancelled only if it was queued at that moment.
     */
    fun cancelDownload(name: String) {
        val calls = arrayListOf<Call>().apply {
            addAll(client.dispatcher.runningCalls())
            addAll(client.dispatcher.queuedCalls())
        }

        if (calls.isNotEmpty()) {
            Timber.d("canceling preset download %s", name)
        }

        if (queue.contains(name)) cancelled.add(name)
        calls.forEach { it.cancel() }
        queue.clear()
    }

    fun downloadAsync(name: String) {
        // A name already pending or running is ignored, so repeated taps start at most one
        // download.
        if (queue.contains(name)) return

        Timber.d(ColorizeStringConstants.queuePresetDownloadFormat, name)
        queue.add(name)

        executor.execute(PresetDownloadTask(client, name))
    }

    /**
     * Blocks the caller until the download ends. skipNotification suppresses the finished and
     * error events, but the listener callback and the canceled event still fire.
     */
    fun downloadNow(name: String) {
        if (queue.contains(name)) return

        queue.add(name)

        PresetDownloadTask(client, name, true).run()
    }

    private inner class PresetDownloadTask(
        private val client: OkHttpClient,
        private val presetName: String,
        private val skipNotification: Boolean = false
    ) : Runnable {

        override fun run() {
            try {
                Timber.d("::::preset download start: %s", presetName)

                val request = buildRequest(buildUrl(presetName))

                // Failure rethrows its throwable, so the catch blocks below pick the handler by
                // type. Canceled posts its event first and then throws CancellationException,
                // which is swallowed.
                when (val result = executeRequest(request)) {
                    is PresetResult.Success -> scheduleSuccess()
                    is PresetResult.Failure -> throw result.throwable
                    is PresetResult.Canceled -> {
                        onCanceled()
                        throw CancellationException()
                    }
                }
            } catch (e: IOException) {
                onIoError(e)
            } catch (e: CancellationException) {
                // do nothing
            } catch (e: Exception) {
                onException(e)
            }

            // Runs after every caught outcome, so the same name can be requested again.
            cleanup()
        }

        /**
         * A name "sunset" becomes the presets_cdn_url resource value followed by "sunset.hps".
         */
        private fun buildUrl(presetName: String): String =
            AppCore.getAppContext().getString(R.string.presets_cdn_url) + presetName + ".hps"

        private fun buildRequest(url: String): Request =
            Request.Builder()
                .url(url)
                .build()

        private fun executeRequest(request: Request): PresetResult {
            val call = client.newCall(request)

            return try {
                // use closes the response. Success is checked before cancellation, so a response
                // that completed is saved even if cancellation was flagged meanwhile.
                call.execute().use {
                    when {
                        it.isSuccessful -> {
                            saveResponse(it)
                            PresetResult.Success
                        }
                        isCancelled(call) -> PresetResult.Canceled
                        else -> PresetResult.Failure(HttpException(it))
                    }
                }
            } catch (t: Throwable) {
                // Exceptions from execute or saveResponse count as a cancellation when the call
                // was cancelled or the name flagged; otherwise they are a failure.
                if (isCancelled(call)) PresetResult.Canceled
                else PresetResult.Failure(t)
            }
        }

        private fun saveResponse(response: Response) {
            Timber.d("::::preset download finished: $presetName")

            val filesDir = File(FileIOTools.getDataDir(AppCore.getAppContext()), "presets")
            filesDir.mkdirs()

            // A response without a body writes nothing, yet executeRequest still reports Success.
            val body = response.body ?: return

            val localFile = File(filesDir, presetName + ".hps")
            // Copying into a temp file and renaming it means a partial download never sits under
            // the final .hps name.
            val tmpFile = File(filesDir, presetName + ".hps.tmp")
            try {
                body.byteStream().use { input ->
                    tmpFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (t: Throwable) {
                tmpFile.delete()
                throw t
            }
            // If the rename fails, the temp file is removed and an IOException signals the
            // failure.
            if (!tmpFile.renameTo(localFile)) {
                tmpFile.delete()
                throw IOException("could not store preset " + presetName)
            }
        }

        private fun scheduleSuccess() {
            // Delivery is deferred to a listener registered with the pack manager. When it fires,
            // the download listener is told and, unless skipNotification is set, the finished
            // event is posted.
            AppCore.getPackManager<PackItem<*>, Any>().addListener {
                listener?.onPresetDownloaded(presetName)

                if (!skipNotification) notifyFinished()
            }
        }

        private fun onCanceled() {
            Timber.d("preset download canceled %s", presetName)
            notifyCanceled()
        }

        private fun onIoError(e: IOException) {
            Timber.e(e, "::::preset download failed: %s", presetName)
            if (skipNotification) return

            val errorCode = errorCode(e)
            // Message text is taken only from an HttpException, so other I/O errors send an empty
            // string.
            val errorMessage = (e as? HttpException)?.message() ?: ""
            // I/O failures are reported with their network or out-of-space code
            notifyError(errorCode, errorMessage)
        }

        private fun onException(e: Exception) {
            Timber.e(e, "::::preset download failed: %s", presetName)
            if (skipNotification) return

            // Non-I/O exceptions always report code -1 with the exception's own message.
            notifyError(-1, e.message)
        }

        private fun cleanup() {
            queue.remove(presetName)
            cancelled.remove(presetName)
        }

        /**
         * Checks the text before the type. "write failed: ENOSPC" gives 1006, an
         * UnknownHostException gives -100, and a timeout or any other error gives -102.
         */
        private fun errorCode(throwable: Throwable): Int {
            val message = throwable.toString()
            return when {
                message.contains("No space left") ||
                message.contains("ENOSPC") -> 1006
                throwable is java.net.UnknownHostException -> -100
                else -> -102
            }
        }

        private fun isCancelled(call: Call): Boolean =
            call.isCanceled() || presetName in cancelled

        private fun notifyError(errorCode: Int, errorMessage: String?) {
            EventBus.getDefault().post(
                PresetDownloadEvent(presetName, 4, errorCode, errorMessage)
            )
        }

        private fun notifyFinished() {
            EventBus.getDefault().post(
                PresetDownloadEvent(presetName, 3, -1, null)
            )
        }

        private fun notifyCanceled() {
            EventBus.getDefault().post(
                PresetDownloadEvent(presetName, 5, -1, null)
            )
        }
    }

    /**
     * Lets executeRequest return its outcome instead of throwing, so run alone decides how each
     * case is reported.
     */
    sealed class PresetResult {
        object Success : PresetResult()
        class Failure(val throwable: Throwable) : PresetResult()
        object Canceled : PresetResult()
    }

    companion object
}
