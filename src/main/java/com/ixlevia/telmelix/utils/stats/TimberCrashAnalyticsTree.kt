/*
 * A Timber tree that turns each log call into a timestamped line. Lines at or above logLevel are
 * queued for a file in the cache directory. In debug builds calls also go to logcat through
 * DebugTree; in release builds non-debug lines go to AnalyticsUtils, and error throwables are
 * reported as exceptions. A coroutine on the process lifecycle scope empties the queue once a
 * second on the IO dispatcher, appending each line and trimming the file. log can be called from
 * any thread: the concurrent queue hands lines to the writer, and the date format is used under a
 * lock.
 */
package com.ixlevia.telmelix.utils.stats

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AnalyticsUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class TimberCrashAnalyticsTree(
    private val context: Context,
    private val fileName: String,
    private val logLevel: Int,
    private val isDebug: Boolean
) : Timber.DebugTree() {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US)
    private val pendingLines = ConcurrentLinkedQueue<String>()

    val logFile: File by lazyUnsynchronized {
        File(context.cacheDir, fileName)
    }

    /**
     * Polls until the queue is empty and creates the file again if it is missing. The size is
     * checked after every appended line.
     */
    private fun drainQueue() {
        while (true) {
            val line = pendingLines.poll() ?: break
            if (!logFile.exists()) {
                logFile.createNewFile()
            }

            appendToFile(logFile, line)
            trimFile(logFile)
        }
    }

    init {
        // An exception in one pass is ignored so the loop keeps running. A line that was polled
        // before a failing write is not retried.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    drainQueue()
                } catch (_: Exception) {
                    // ignore
                }

                delay(1000)
            }
        }
    }

    private fun formatLine(priority: Int, tag: String?, message: String): String {
        val date = synchronized(dateFormat) { dateFormat.format(Date()) }
        val userLabel = priorityLabel(priority)
        return "$date $userLabel: $tag - $message\n"
    }

    /**
     * Any priority outside the six Log levels is labelled "U".
     */
    private fun priorityLabel(priority: Int): String = when (priority) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> "U"
    }

    private fun appendToFile(file: File, line: String) {
        FileWriter(file, true).use { writer ->
            writer.append(line)
            writer.flush()
        }
    }

    /**
     * At 5,242,880 bytes or more, the first quarter is dropped. For example, a 5,242,880-byte file
     * skips 1,310,720 bytes and keeps 3,932,160. The kept bytes are read fully into memory before
     * the file is rewritten, and the cut can fall in the middle of a line.
     */
    private fun trimFile(file: File) {
        val maxSizeBytes = 5 * 1024 * 1024 // 5 MB
        if (file.length() < maxSizeBytes) {
            return
        }

        // Отбросить первую четверть файла
        val bytesToSkip = (file.length() / 4).toInt()
        RandomAccessFile(file, "r").use { rafIn ->
            val tempStream = run {
                rafIn.seek(bytesToSkip.toLong())
                val outStream = ByteArrayOutputStream()
                val buffer = ByteArray(4096)
                var read: Int
                while (rafIn.read(buffer).also { read = it } != -1) {
                    outStream.write(buffer, 0, read)
                }
                outStream
            }
            // Opening FileOutputStream without append empties the file, then the buffered tail is
            // written from the start.
            FileOutputStream(file).use { fos -> tempStream.writeTo(fos) }
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val line = formatLine(priority, tag, message)

        // put to a queue
        if (priority >= logLevel) {
            pendingLines.add(line)
        }

        if (isDebug) {
            super.log(priority, tag, message, t)
        } else {
            // Debug lines can still have been queued for the file above; here they only skip
            // analytics.
            if (priority == Log.DEBUG) return // пропустить отладочные логи в релизе

            AnalyticsUtils.log(line)
            if (t != null && priority == Log.ERROR) {
                AnalyticsUtils.logException(t)
            }
        }
    }
}
