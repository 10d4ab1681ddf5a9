/*
 * Downloads a pack, or one preset of it, over OkHttp on a fixed thread pool and hands the response
 * stream to a pack installer. onFinish and onError launch a DownloadTask and record its Job in
 * jobsByPack. The task tries the resolved server URLs in order, registers each Call in
 * callsByPack, and saves a successful body under the pack's lock. onStart cancels: it adds the
 * pack to cancelledPackIds and then cancels jobs and live calls, and the task checks that set
 * between URLs and after installing. Start, progress, finish and error steps go out through post.
 */
package com.ixlevia.telmelix.net

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.badge.BadgeManager
import app.effects2.text.PresetLabels
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PackageRemover
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.packs.PostDownloadAction
import data.install.PackInstallerRegistry
import org.greenrobot.eventbus.EventBus
import logging.Logger2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ui.geometry.DownloadEvent
import ui.geometry.DownloadFinishedEvent
import ui.geometry.FontDownloadEvent
import java.io.IOException
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * In this class onFinish and prepareInstall start a full-pack download, onError and installPreset
 * start a preset download, and onStart cancels everything running for a pack.
 */
class OkHttpDownloadManager(private val postDownloadAction: PostDownloadAction) : PackInstallTracker() {
    /**
     * These collections are thread-safe; worker threads read and remove entries from them.
     */
    private val jobsByPack: MutableMap<Int, JobDataList> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Live OkHttp calls per pack, each tagged with its preset name, so onStart can cancel them and
     * a finished task can drop its own entries.
     */
    private val callsByPack = ConcurrentHashMap<Int, CallList>()
    /**
     * Pack ids marked by onStart. A task's cleanup only clears an id when it finds the pack's
     * JobDataList, which onStart has already removed, so after a cancel the id is cleared mainly
     * by a new start in onFinish or onError.
     */
    private val cancelledPackIds: MutableSet<Int> = Collections.synchronizedSet(mutableSetOf())

    private val client = buildClient(createNetworkInterceptor())

    /**
     * SupervisorJob keeps one failed download from cancelling sibling downloads launched in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + createCoroutineScope())

    /**
     * Timer keyed by the pack id string: started for each attempt in onDownloadStarted, ended on
     * finish, error or cancel, and read for download_time.
     */
    private val stats = ProcessTimer()

    companion object

    private data class CallData(val call: Call, val presetName: String)

    /**
     * Every access is synchronized on the list, since tasks add and remove entries while onStart
     * may cancel them from another thread.
     */
    private class CallList(private val calls: MutableList<CallData>) {
        fun addCall(data: CallData) {
            synchronized(calls) { calls.add(data) }
        }

        fun cancelAll() {
            synchronized(calls) {
                calls.forEach { it.call.cancel() }
                calls.clear()
            }
        }

        fun removeCallsForPreset(presetName: String) {
            synchronized(calls) {
                // An empty preset name, as used by the full-pack task, drops every call of the
                // pack, presets included, whereas JobDataList then removes only full-pack jobs.
                if (presetName.isEmpty()) {
                    calls.clear()
                } else {
                    calls.removeIf { it.presetName == presetName }
                }
            }
        }
    }

    // Класс для хранения задачи и связанных данных
    private data class JobData(val job: Job, val presetName: String = "")

    /**
     * As a data class, only packId takes part in equals and hashCode; the job list and lock are
     * not compared.
     */
    private data class JobDataList(val packId: Int) {
        private val jobs = CopyOnWriteArrayList<JobData>()
        /**
         * Fair lock: saveResponse runs under it, so a pack's full and preset tasks install one at
         * a time, in arrival order.
         */
        private val lock = ReentrantLock(true) // Блокировка для управления доступом

        fun addJob(data: JobData) {
            jobs.add(data)
        }

        fun cancelAllJobs() {
            // run() has no suspension point, so cancelling the Job does not stop a task blocked in
            // call.execute; onStart also cancels the Call to end it.
            jobs.forEach { it.job.cancel() }
            jobs.clear()
        }

        fun hasActiveJobs(): Boolean {
            return jobs.any { it.job.isActive }
        }

        /**
         * Looks only at the first job with that name; a job that is cancelled but not yet
         * completed still counts as downloading.
         */
        fun hasActivePresetJob(presetName: String): Boolean {
            val jobData = jobs.find { it.presetName == presetName }
            return jobData?.let { !it.job.isCompleted } ?: false
        }

        fun isEmpty(): Boolean {
            return jobs.isEmpty()
        }

        fun findPresetJob(presetName: String): Job? {
            return jobs.find { it.presetName == presetName }?.job
        }

        fun removeJobsForPreset(presetName: String) {
            // An empty name matches full-pack jobs only, so preset jobs of the same pack stay
            // listed. Removing inside forEach works because CopyOnWriteArrayList iterates over a
            // snapshot.
            if (presetName.isEmpty()) {
                jobs.removeIf { it.presetName.isEmpty() }
            } else {
                jobs.forEach {
                    if (it.presetName == presetName) {
                        jobs.remove(it)
                    }
                }
            }
        }

        fun runLocked(block: () -> Unit) {
            lock.withLock {
                block()
            }
        }
    }

    private inner class DownloadTask(
        private val client: OkHttpClient,
        private val packId: Int,
        private val presetName: String = "",
    ) {
        /**
         * The packId header is how executeRequest, the network interceptor and onStart find the
         * pack a call belongs to.
         */
        private fun buildRequest(url: String): Request =
            Request.Builder()
                .url(url)
                .header("packId", "$packId")
                .build()

        private fun executeRequest(request: Request): DownloadResult {
            val currentPackId = request.header("packId")!!.toInt()
            val call =
                client.newCall(request).apply {
                    // Registered before execute, so onStart's cancelAll can reach the call while
                    // it is blocked.
                    callsByPack.getOrPut(currentPackId) { CallList(mutableListOf()) }.addCall(CallData(this, presetName))
                }

            return try {
                call.execute().use { response ->
                    when {
                        response.isSuccessful -> {
                            // Installing happens under the pack's lock while the response is still
                            // open; any exception thrown by saveResponse is turned into a result
                            // by the catch below.
                            jobsByPack[currentPackId]!!.runLocked {
                                saveResponse(call, response)
                            }

                            DownloadResult.Successful
                        }

                        else -> {
                            checkResponse(response)
                            // An HTTP error code is reported here only while the call and pack are
                            // not cancelled; otherwise the attempt ends quietly as Cancelled.
                            if (isCallActive(call, currentPackId)) {
                                reportError(
                                    currentPackId,
                                    response.code,
                                    response.message,
                                    null,
                                )

                                DownloadResult.Failure(HttpException(response))
                            } else {
                                DownloadResult.Cancelled
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any throwable, such as an IOException or ParseException rethrown by saveResponse
                // or the failure caused by cancelling a blocked call, becomes Failure while the
                // call is active and Cancelled otherwise.
                if (isCallActive(call, currentPackId)) DownloadResult.Failure(e) else DownloadResult.Cancelled
            }
        }

        private fun checkResponse(response: Response) {
        }

        private fun resolveUrls(
            pack: PackItem<*>,
            presetName: String,
        ): List<String> {
            val rawServers = AppCore.getHttpClient().getUrls(pack)
            // A pack with no url of its own goes by its sku on the server, as the packs config's
            // reader (PSPackage's deserializer) gives it; one with neither has nothing to fetch.
            val baseUrl = pack.url.orEmpty().ifEmpty { pack.sku.orEmpty() }
            // Example: base "abc" with preset "p" gives path "abc_p_v2.zip", and with no preset
            // "abc.zip". Servers "A/" and "B/" then give "A/abc_p_v2.zip" and "B/abc_p_v2.zip",
            // which run() tries in that order.
            if (baseUrl.isEmpty()) return emptyList()

            // Путь и расширение, добавляемые к каждому серверу
            val path =
                if (presetName.isEmpty()) {
                    "$baseUrl.zip"
                } else {
                    "${baseUrl}_${presetName}_v2.zip"
                }

            // Если URL уже полный, используем его напрямую
            return if (path.startsWith("http")) {
                // The server list is not consulted here, so there is a single attempt with no
                // fallback.
                listOf(path) // Возвращаем только полный URL
            } else {
                rawServers!!.map { "$it$path" } // для обычной загрузки с серверов
            }
        }

        private fun isCallActive(
            call: Call?,
            currentPackId: Int,
        ): Boolean {
            // Errors from a call that is not active are treated as cancellation by the callers
            // rather than reported.
            return call != null && !call.isCanceled() && !cancelledPackIds.contains(currentPackId)
        }

        private fun saveResponse(
            call: Call,
            response: Response,
        ) {
            val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)

            // создаём директорию
            val dir =
                FileIOTools.createDirectoryForPack(
                    FileIOTools.getDataDirWithFreeSpaceCheck(AppCore.getAppContext()),
                    pack.sku,
                )
            Logger2.log("Create directory for pack: $dir")

            // A response without a body returns without installing or changing the pack, and
            // executeRequest still reports Successful.
            val body = response.body ?: return

            body.use { totalBody ->
                totalBody.byteStream().use { stream ->
                    // Установщик выполняет распаковку/копирование потока в директорию пака
                    val installSuccessful =
                        try {
                            // Установщик по классу пака, по умолчанию — общий
                            val installer = PackInstallerRegistry.getInstaller(pack::class.java)
                                ?: PackInstallerRegistry.getPsInstaller()
                            // contentLength is passed as OkHttp gives it, which is -1 when the
                            // server sends no length.
                            installer.install(pack!!, dir!!, stream, totalBody.contentLength())
                            true
                        } catch (e: Exception) {
                            // Для активного вызова пробрасываем ошибку, иначе установка считается неудачной
                            if (isCallActive(call, packId)) {
                                // IO errors keep their type, so run() maps them to an error code
                                // and may try the next URL. Other failures are wrapped in
                                // ParseException, which handleUnexpectedError reports as -103.
                                if (e is IOException) {
                                    throw e
                                } else {
                                    throw ParseException("Parse error", e)
                                }
                            }
                            // Only reached for a call that is no longer active; the cancel check
                            // below then resets the pack.
                            false
                        }

                    // Checked after install because a cancel can arrive while the stream is being
                    // unpacked. The pack is then set to version 0 and not installed, and a copy
                    // that was already installed is removed.
                    if (call.isCanceled() || cancelledPackIds.contains(pack.packId)) {
                        if (pack.isInstalled) {
                            Logger2.log("Task ${pack.packId} canceled, removing")
                            val remover = PackageRemover(pack)
                            remover.start4()
                        } else {
                            Logger2.log("Task ${pack.packId} canceled")
                        }

                        pack.version = 0
                        pack.isInstalled = false
                    } else {
                        // Отмечаем установку пака как успешную
                        if (installSuccessful) {
                            pack.isInstalled = true
                            // savePack runs only on this branch, so the reset on cancel is not
                            // saved by this method.
                            AppCore.getPackManager<PackItem<*>, Any>().savePack(pack)
                        }
                    }
                }
            }
        }

        private fun handleUnexpectedError(e: Throwable) {
            val extraInfo = FileIOTools.getExtraInfo(AppCore.getAppContext())
            val extra =
                StringBuilder().append(e.toString()).append(extraInfo)

            if (e is ParseException) {
                // For a ParseException with a cause, the message becomes only the cause's text,
                // dropping the exception text and the extra info. Without a cause, both stay.
                e.cause?.let { extra.setLength(0); extra.append(it.toString()) }

                reportError(packId, -103, extra.toString(), null)
            } else {
                reportError(packId, -101, extra.toString(), null)
            }

            Logger2.log("Exception e: $e extra: $extra")
        }

        private fun handleIoError(e: IOException, url: String, requestError: Int) {
            val extra =
                StringBuilder()
                    .append(e.toString())
                    .append(FileIOTools.getExtraInfo(AppCore.getAppContext()))
            // The URL is appended so the logged error shows which server failed.
            extra.append("\nUrl: $url\n")

            handleDownloadError(packId, requestError, extra.toString(), e)
        }

        fun run() {
            Logger2.log("Download task started $packId $presetName")

            val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)!!
            val urls = resolveUrls(pack, presetName)

            // Example with three URLs: an IOException mapped to -102 at index 0 moves on to index
            // 1, and the same error at index 2 is reported through handleIoError. A 1006 at any
            // index is reported at once.
            for ((index, url) in urls.withIndex()) {
                // Checked before each attempt, so a cancel between retries ends the loop with a
                // finish step. Because the pack is still in cancelledPackIds, that step sends the
                // cancelled event.
                if (cancelledPackIds.contains(packId)) {
                    Logger2.log("Task $packId canceled, skipping")
                    onDownloadFinished(packId, null)
                    break
                }

                // Posted for every attempt, so a retry starts the timer and posts step 1 again.
                onDownloadStarted(packId, null)
                Logger2.log("::::Download url: %s", url)

                // Read before the request so the check after success can see whether the download
                // changed the pack's free flag.
                val isFree = pack.isFree
                val result = executeRequest(buildRequest(url))

                when (result) {
                    is DownloadResult.Successful -> {
                        onDownloadFinished(packId,
                            hashMapOf<String, String>().apply {
                                if (presetName.isNotEmpty()) {
                                    put("type", "preset")
                                }
                            })

                        // Fires only when the pack was free before the download and is not free
                        // after it.
                        if (isFree && !pack.isFree) {
                            EventBus.getDefault().post(DownloadFinishedEvent(packId))
                        }

                        break
                    }
                    is DownloadResult.Failure -> {
                        val e = result.throwable
                        // An IOException that is neither 1006 nor on the last URL is not reported,
                        // and the loop continues with the next URL.
                        if (e is IOException) {
                            val requestError = toErrorCode(e)
                            // Нехватка места или последний сервер — дальше не пробуем
                            if (requestError == 1006 ||
                                index >= urls.size - 1) {
                                handleIoError(e, url, requestError)
                                break
                            }
                        } else {
                            handleUnexpectedError(e)
                            break
                        }
                    }
                    is DownloadResult.Cancelled -> {
                        Logger2.log("Task $packId cancelled")
                        break
                    }
                }
            }

            // Cleanup runs after every outcome. An empty preset name clears the full-pack jobs of the
            // pack; preset jobs remove themselves. The cancelled flag is cleared so later downloads of this pack
            // are not skipped.
            jobsByPack[packId]?.let { jobDataList ->
                jobDataList.removeJobsForPreset(presetName)
                if (jobDataList.isEmpty()) {
                    jobsByPack.remove(jobDataList.packId)
                }
                cancelledPackIds.remove(jobDataList.packId)
            }
            // Calls are cleared even when onStart has already removed the job list.
            callsByPack[packId]?.removeCallsForPreset(presetName)
            Logger2.log("Download task finished $packId $presetName")
        }
    }

    // 1006 — нет места на диске, -100 — неизвестный хост, -102 — прочие ошибки
    private fun toErrorCode(throwable: Throwable): Int =
        when {
            // Disk-full errors are matched by the exception's text, whatever its class, before
            // UnknownHostException is checked.
            throwable.toString().contains("No space left") || throwable.toString().contains("ENOSPC") -> 1006

            else -> {
                if (throwable is UnknownHostException) -100 else -102

            }
        }

    private fun isPresetDownloading(
        packId: Int,
        presetName: String,
    ): Boolean {
        val list = jobsByPack[packId]
        // With no job list for the pack, the preset counts as not downloading.
        return list?.hasActivePresetJob(presetName) ?: false
    }

    private fun handleDownloadError(
        packId: Int,
        errorCode: Int,
        error: String?,
        throwable: Throwable?,
    ) {
        // Ends the timer first so that a failed attempt does not leave it running.
        stats.endProcess(packId.toString())
        sendErrorEvent(packId, errorCode, null)
        // Only the in-memory pack is reset here; nothing in this method saves it.
        AppCore.getPackManager<PackItem<*>, Any>().getPack(packId).version = 0

        val dataDir =
            try {
                // If the data-dir lookup throws, its text is logged in place of the path, so the
                // error log is still written.
                FileIOTools.getExternalDataDir(AppCore.getAppContext())
            } catch (e: Exception) {
                e.toString()
            }

        Logger2.logError(
            Exception("Download pack error", throwable),
            "extra %s, packId %s, error %s, save_on_sd_card %s, sd_path %s",
            error,
            packId,
            errorCode,
            AppCore.getPreferences().getBoolean("SAVE_ON_SDCARD2"),
            dataDir,
        )

        // Step 4 carries the error code and message to listeners; sendErrorEvent above gets no
        // extra data.
        post(DownloadEvent(4, packId, errorCode, error))
    }

    /**
     * Уведомить о прогрессе скачивания.
     */
    fun notifyDownloadProgress(
        packId: Int,
        percent: Int,
        extra: Any?,
    ) {
        // Отправляем только DownloadEvent для прогресса.
        post(DownloadEvent(2, packId, percent))
    }

    /**
     * Posts the step on the event bus and broadcasts it as the pack grids' receivers read it
     * (ACTION_CODE_DOWNLOAD_SERVICE: the step, the pack and the percent or error code).
     */
    private fun post(event: DownloadEvent) {
        EventBus.getDefault().post(event)
        LocalBroadcastManager.getInstance(AppCore.getAppContext()).sendBroadcast(
            Intent("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE")
                .putExtra("INTERNAL_CODE_KEY", event.type)
                .putExtra("INTERNAL_CODE_PACK_ID", event.packId)
                .putExtra("INTERNAL_CODE_DATA", event.code)
        )
    }

    fun onDownloadStarted(
        packId: Int,
        extra: Any?,
    ) {
        stats.startProcess(packId.toString())
        // Called by run() once per URL attempt.
        post(DownloadEvent(1, packId, 0))
    }

    fun onDownloadFinished(
        packId: Int,
        events: Any?,
    ) {
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        // Only a HashMap is copied in; run() passes either null or a map whose "type" is "preset".
        val map = hashMapOf<String, String>()
            .apply { if (events is HashMap<*, *>) putAll(events as HashMap<String, String>) }

        // Ended before the duration is read for download_time.
        stats.endProcess(packId.toString())

        // Installed means the install succeeded without a cancel. In that case the installed event
        // gets timing, ui_context and the tab config id, the post-download action runs, and a
        // FontDownloadEvent is posted.
        if (pack.isInstalled) {
            map["download_time"] = stats.getDuration(packId.toString()).toString()
            map["ui_context"] = if (BadgeManager.isPremium()) "open" else "install"

            val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
            val tabConfig = config.tabConfig
            if (tabConfig != null) {
                map["tabConfigId"] = "${tabConfig.id}"
            }

            sendInstalledEvent(packId, map)
            postDownloadAction.execute(packId)
            notifyPackChanged(pack.packId)
        } else {
            // A pack that is neither installed nor cancelled, for example after a body-less
            // response, gets only the step 3 broadcast below.
            if (packId in cancelledPackIds) {
                sendCancelledEvent(packId, map)
            }
        }
        // Step 3 is posted in every case, after the other events.
        post(DownloadEvent(3, packId, 0))
    }

    override fun onStart(pack: PackItem<*>) {
        val packId = pack.packId

        stats.endProcess(packId.toString())

        // Set before anything is cancelled, so a task woken by its cancelled call sees itself as
        // cancelled, both in isCallActive and at the top of its URL loop.
        cancelledPackIds.add(packId)
        jobsByPack.remove(packId)?.let {
            Logger2.log("Canceling job for pack $packId")
            it.cancelAllJobs()
        }

        // Cancels, by header, every running call of the pack in the client's dispatcher, then
        // every call recorded in callsByPack. Calls without the header are skipped.
        client.dispatcher.runningCalls()
            .forEach {
                val packIdStr = it.request().header("packId") ?: return@forEach
                if (packIdStr.toInt() == packId) {
                    Logger2.log("Canceling call for pack $packId")
                    it.cancel()
                }
            }

        callsByPack[packId]?.cancelAll()
    }

    override fun onFinish(pack: PackItem<*>) {
        val packId = pack.packId

        Logger2.log("Downloading pack $packId")

        // Any active job of the pack blocks the start, including a preset job, because the check
        // ignores preset names.
        if (!isInstalled(packId)) {
            sendStartedEvent(packId, null)
            // As for a preset: an earlier cancel would stop run() before its first URL.
            cancelledPackIds.remove(packId)

            // Запускаем асинхронную загрузку
            val job = scope.launch {
                DownloadTask(client, packId).run()
            }

            // Stored with an empty preset name, which is how findPresetJob("") and the task's
            // cleanup recognize the full-pack job.
            jobsByPack.getOrPut(packId) { JobDataList(packId) }
                .addJob(JobData(job))
        }
    }

    override suspend fun prepareInstall(pack: PackItem<*>) {
        val packId = pack.packId
        if (!isInstalled(packId)) {
            onFinish(pack)
        }
        val jobDataList = jobsByPack[packId]
        // Suspends until the full-pack job completes, and returns at once if no such job is
        // listed.
        jobDataList?.findPresetJob("")?.join()
    }

    override fun onError(pack: PackItem<*>, presetName: String) {
        val packId = pack.packId

        Logger2.log("Downloading preset pack $packId${PresetLabels.PRESET_SEPARATOR}$presetName")

        // A repeated request for a preset that is still running starts nothing new.
        if (isPresetDownloading(packId, presetName)) {
            Logger2.log("Still downloading pack $packId...")
        } else {
            sendStartedEvent(packId, mapOf("type" to "preset"))
            cancelledPackIds.remove(packId)

            // Запускаем асинхронную загрузку
            val job = scope.launch {
                DownloadTask(client, packId, presetName).run()
            }

            jobsByPack.getOrPut(packId) { JobDataList(packId) }
                .addJob(JobData(job, presetName))
        }
    }

    override suspend fun installPreset(pack: PackItem<*>, presetName: String) {
        val packId = pack.packId
        if (!isPresetDownloading(packId, presetName)) {
            onError(pack, presetName)
        }
        val jobDataList = jobsByPack[packId]
        // Suspends until the job for this preset completes, and returns at once if none is listed.
        jobDataList?.findPresetJob(presetName)?.join()
    }

    override fun isInstalled(packId: Int): Boolean {
        // True while any listed job of the pack is active, preset jobs included.
        return jobsByPack[packId]?.hasActiveJobs() ?: false
    }

    override fun isRunning(): Boolean {
        return jobsByPack.isEmpty()
    }

    /**
     * Outcome of one URL attempt, which run() maps to stop, retry or report.
     */
    sealed class DownloadResult {
        data object Successful : DownloadResult()
        class Failure(val throwable: Throwable) : DownloadResult()
        data object Cancelled : DownloadResult()
    }

    fun reportError(packId: Int, errorCode: Int, error: String?, extra: Any?) {
        // The extra argument is not used, and no throwable is passed on for the log.
        handleDownloadError(packId, errorCode, error, null)
    }

    private fun notifyPackChanged(packId: Int) {
        val packName = AppCore.getPackManager<PackItem<*>, Any>().getPackFileName(packId)
        // Posts the pack id together with the file name from the pack manager.
        EventBus.getDefault().post(FontDownloadEvent(packId, packName))
    }

    private fun buildClient(networkInterceptor: Interceptor): OkHttpClient {
        // RetryInterceptor is an application interceptor, so it wraps the whole call. The network
        // interceptor runs for each network request made under it.
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(RetryInterceptor())
            .addNetworkInterceptor(networkInterceptor)
            .build()
    }

    private fun createCoroutineScope(): CoroutineDispatcher {
        // Example: 4 processors give 9 threads. Tasks block their thread in call.execute, so this
        // size bounds how many downloads run at once.
        val numWorkers = Runtime.getRuntime().availableProcessors() * 2 + 1
        val executor = Executors.newFixedThreadPool(numWorkers)
        return executor.asCoroutineDispatcher()
    }

    private fun createNetworkInterceptor(): Interceptor {
        // Создаём слушатель прогресса загрузки
        val progressListener = PackInstallTracker.ProgressListener<Any?> { packId, percent, done, _ ->
            if (!done) {
                // Рассылаем событие о прогрессе
                notifyDownloadProgress(packId, percent, null)
            }
        }

        // Wraps each network response body so that reading it reports progress. A done progress
        // event is not posted, since run() posts the finish step itself.
        return Interceptor { chain ->
            val packId = chain.request().header("packId")!!.toInt()
            val originalResponse = chain.proceed(chain.request())
            // Оборачиваем тело ответа в ProgressResponseBody, который умеет отслеживать прогресс.
            val progressBody = ProgressResponseBody(packId, originalResponse.body!!, progressListener)
            originalResponse.newBuilder().body(progressBody).build()
        }
    }
}
