/*
 * Loads a config of type T from a downloaded file or a bundled asset, and refreshes it from a
 * server. Local loads run inline or on a single-thread executor: the stream is parsed by parseJson
 * and copied into the shared config object. If the result is empty, the downloaded file is dropped
 * and the load retries from the asset. Remote refreshes go through request, which lets one
 * coroutine run awaitResult at a time and queues other callbacks; a valid response is merged into
 * config and saved to the file that later local loads read.
 */
package com.ixlevia.telmelix.utils.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.RetryInterceptor
import com.ixlevia.telmelix.net.await
import com.ixlevia.telmelix.utils.EnvironmentUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.config.ConfigCallbacks.Callback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class BaseConfigLoader<T : RemoteConfig>(
    protected val gson: Gson
) : ConfigCallbacks<T> {

    /**
     * Created once at construction and then changed in place through setFrom and merge, so every
     * caller of getConfig holds the same instance.
     */
    @JvmField
    protected val config: T = createConfig(JsonObject())

    /**
     * Lets only one awaitResult run at a time; request sets it, and awaitResult clears it on both
     * success and failure.
     */
    protected val requesting = AtomicBoolean(false)
    private var remoteAttempted = false

    /**
     * A single worker thread, so async local loads never overlap each other.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Callbacks from request calls made while a download was already running.
     */
    private val pendingCallbacks = CopyOnWriteArrayList<Callback>()

    // LiveData состояния загрузки
    private val _loadingState = MutableLiveData(true)

    /**
     * Called once at the end of every local load, after any retry from the asset.
     */
    open fun onLoadFallback() {}
    /**
     * Called on a non-200 answer, or after a valid remote config is merged and saved.
     */
    open fun onDownloadFinished() {}
    open fun onConfigApplied(config: T) {}
    open fun onConfigParsed(config: T) {}

    /** The name of the downloaded copy in the app's files, and of the bundled asset. */
    abstract fun getConfigFileName(): String

    /** Where the latest config is downloaded from. */
    abstract fun getConfigUrl(): String?

    abstract fun createConfig(json: JsonObject): T

    /** A body to post with the download request; null asks with a plain GET. */
    open fun createMediaInfo(): RequestBody? = null

    protected open fun createCacheControl(): CacheControl? = null

    private val client by lazy { buildClient() }

    private fun buildClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .addInterceptor(RetryInterceptor())
        .build()

    /**
     * When fromAssets is false, the private file written by saveConfigToFile is used if it exists;
     * otherwise the asset of the same name is opened.
     */
    @Throws(IOException::class)
    protected open fun openConfigStream(fromAssets: Boolean): InputStream? =
        if (!fromAssets && isRemoteConfigDownloaded) {
            AppCore.getAppContext().openFileInput(getConfigFileName())
        } else {
            AppCore.getAppContext().assets.open(getConfigFileName())
        }

    // Возвращает LiveData, доступное для подписки
    fun getLoadingState(): LiveData<Boolean> = _loadingState

    /**
     * Parse failures are only logged and leave config as it was, so the emptiness check below
     * decides whether to retry.
     */
    private fun loadLocalConfig(callback: Callback?) {
        try {
            synchronized(config) { openConfigStream(false)?.use { stream ->
                config!!.setFrom(parseJson(stream))
                onConfigApplied(config)
            } }
        } catch (e: Exception) {
            AppCore.logEventWithArgs(
                "Config Download Error",
                mapOf(
                    "where" to getConfigFileName(),
                    "error_message" to e.message,
                    "info" to "extra ${FileIOTools.getInternalFreeSpace(AppCore.getAppContext())}, " +
                            "isRemoteConfigDownloaded $isRemoteConfigDownloaded"
                )
            )
        }
        // Example: a truncated downloaded file fails to parse and config stays empty, so the file
        // is deleted and the recursive call reads the asset. The recursion ends because
        // isRemoteConfigDownloaded is now false.
        if (config!!.isEmpty()) {
            synchronized(config) { if (config.isEmpty()) config.setFrom(JsonObject()) }
            if (isRemoteConfigDownloaded) {
                // The downloaded copy is unusable: drop it and fall back to the bundled asset
                clearDownloadedConfig()
                loadLocalConfig(callback)
                return
            }
        }
        // Also reached when the asset is empty too, leaving config empty.
        onLoadFallback()
        notifyCallbackOnMain(callback)
    }

    /**
     * Even with async true, the callback is delivered on the main thread.
     */
    open fun loadConfig(async: Boolean, callback: Callback?) {
        if (async) executor.execute { loadLocalConfig(callback) }
        else loadLocalConfig(callback)
    }

    /**
     * The list is emptied afterwards, so each queued callback fires once.
     */
    protected fun notifyPendingCallbacks() {
        if (pendingCallbacks.isEmpty() || requesting.get()) return
        for (callback in pendingCallbacks) callback.onComplete()
        pendingCallbacks.clear()
    }

    /**
     * Main-thread callers get their callbacks synchronously, before this returns.
     */
    open fun notifyCallbackOnMain(callback: Callback?) {
        val mainLooper = Looper.getMainLooper()
        if (mainLooper.thread != Thread.currentThread()) {
            Handler(Looper.getMainLooper()).post {
                callback?.onComplete()
                notifyPendingCallbacks()
            }
        } else {
            callback?.onComplete()
            notifyPendingCallbacks()
        }
    }

    override fun isOutdated(): Boolean = config == null || config.isEmpty()

    /**
     * With loadAsync true, this returns the still-empty object at once and the load fills it in
     * later.
     */
    override fun getConfig(loadAsync: Boolean): T {
        if (config!!.isEmpty()) load(loadAsync)
        return config
    }

    override fun load(loadAsync: Boolean) = loadConfig(loadAsync, null)

    /**
     * Writes the raw source JSON, so the next local load parses it just like a downloaded
     * response.
     */
    open fun saveConfigToFile(remoteConfig: RemoteConfig?) {
        if (remoteConfig == null) return
        try {
            AppCore.getAppContext().openFileOutput(getConfigFileName(), Context.MODE_PRIVATE)?.use { fos ->
                with(gson.toJson(remoteConfig.source)) {
                    fos.write(toByteArray(Charsets.UTF_8))
                    fos.flush()
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    @Throws(MalformedURLException::class)
    internal suspend fun createRequest(): Request {
        // getConfigUrl must return a non-null URL, or the !! below throws before any request is
        // built.
        val cache = createCacheControl()
        val url = getConfigUrl()
        val request = Request.Builder()
            .url(url!!)
            .apply {
                // Each helper gets a lambda that adds its header to this builder. Cache control is
                // set only when createCacheControl returned one.
                MediaInfoUtils.fetchMediaInfo(url) { header("X-Media-Info", it) }
                MediaInfoUtils.fetchMediaData { header("X-Media-Data", it) }
                cache?.let { cacheControl(it) }
                createMediaInfo()?.let { post(it) }
            }
        return request.build()
    }

    /**
     * On a 200, a body that is empty or invalid leaves config and the saved file untouched and
     * skips onDownloadFinished. Parse exceptions propagate to awaitResult.
     */
    @Throws(IOException::class)
    internal suspend fun executeRequest(request: Request) {
        client.newCall(request).await().use { response ->
            Logger.d("::::config loader response code: ${response.code}")
            if (response.code != 200) {
                onDownloadFinished()
                remoteAttempted = true
                return@use
            }
            response.body?.byteStream().use { stream ->
                val remoteConfig = createConfig(parseJson(stream))
                if (remoteConfig != null) {
                    if (!remoteConfig.isEmpty() && remoteConfig.isValid()) {
                        onConfigApplied(remoteConfig)
                        onConfigParsed(remoteConfig)
                        // The data is merged into the shared object instead of replacing it, so
                        // existing holders of getConfig see the update.
                        synchronized(config) {
                            config.merge(remoteConfig)
                            saveConfigToFile(config)
                        }
                        onDownloadFinished()
                        remoteAttempted = true
                        Logger.d("onRemoteConfigReceived %s", getConfigFileName())
                    }
                }
            }
        }
    }

    private var enabled = true

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    open fun isRemoteEnabled(): Boolean = enabled
    protected open val isRemoteConfigDownloaded
        get() = File(AppCore.getAppContext().filesDir, getConfigFileName()).exists()

    @Throws(JsonSyntaxException::class, JsonIOException::class)
    protected fun parseJson(stream: InputStream?): JsonObject {
        var json: JsonElement? = null
        try {
            return InputStreamReader(stream).use {
                json = gson.fromJson(it, JsonElement::class.java)
                val element = json
                if (element is JsonObject) element.asJsonObject
                else throw JsonSyntaxException(String.format(Locale.US, "Expected a %s but was %s", JsonObject::class.java.toString(), element?.javaClass.toString()))
            }
        } catch (e: JsonSyntaxException) {
            json?.let { Logger.d(it.toString()) }
            throw e
        }
    }

    /**
     * A missing asset gives null; other IOExceptions still propagate.
     */
    @Throws(IOException::class)
    protected fun openAsset(context: Context, path: String): InputStream? =
        try {
            context.assets.open(path)
        } catch (e: FileNotFoundException) {
            null
        }

    /**
     * Only the private copy is removed, so later local loads fall back to the asset.
     */
    override fun clearDownloadedConfig() {
        val ctx = AppCore.getAppContext()
        val fileName = getConfigFileName()
        if (isRemoteConfigDownloaded) {
            Logger.d("removeDownloadedConfigFile $fileName")
            File(ctx.filesDir, fileName).delete()
        }
    }

    // --- Coroutines support ---
    private class ErrorLoggingHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Uncaught failures in the download coroutine are logged.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.logException(exception)
        }
    }

    /**
     * Example: two calls arrive together. The first wins compareAndSet and launches the download.
     * The second one's callback is queued once, since duplicates are ignored, and it fires when
     * the first call's callback is delivered, which also empties the queue.
     */
    override fun request(callback: Callback?) {
        if (requesting.compareAndSet(false, true)) {
            GlobalScope.launch(ErrorLoggingHandler()) {
                awaitResult()
                notifyCallbackOnMain(callback)
            }
        } else if (callback != null && !pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback)
            if (!requesting.get()) notifyCallbackOnMain(null)
        }
    }

    /**
     * Suspends until the callback fires. If a request is already running, the callback joins the
     * queue and resumes when that request is done.
     */
    suspend fun requestAwait(): Unit = suspendCoroutine { cont ->
        request(ResumeCallback(cont))
    }

    /**
     * Starts a download of the latest config unless one is running; awaitLoading waits for it.
     */
    fun requestUpdate() = request(null)

    /**
     * Suspends while a download is running.
     */
    suspend fun awaitLoading() {
        while (requesting.get()) delay(50)
    }

    /**
     * Posts false while the download runs and true afterwards. Exceptions are logged and returned
     * as a failure. A non-200 answer still returns success with the current config.
     */
    open suspend fun awaitResult(): Result<T?> {
        _loadingState.postValue(false)
        val result = try {
            val request = createRequest()
            executeRequest(request)
            Result.success(config)
        } catch (e: Exception) {
            AppCore.logEventWithArgs(
                "Config Download Error",
                mapOf(
                    "where" to getConfigFileName(),
                    "error_message" to e.message,
                    "info" to String.format(
                        "\nextra %s, \nisRemoteConfigDownloaded %s,\n %s",
                        FileIOTools.getInternalFreeSpace(AppCore.getAppContext()),
                        isRemoteConfigDownloaded,
                        EnvironmentUtils.getInfo(AppCore.getAppContext())
                    )
                )
            )
            Result.failure(e)
        }
        // Cleared before the callbacks run, so a callback may start a new request right away.
        requesting.set(false)
        _loadingState.postValue(true)
        return result
    }

    /**
     * Each instance is single-use, since resuming a continuation twice throws.
     */
    private class ResumeCallback(private val continuation: Continuation<Unit>) : Callback {
        override fun onComplete() = continuation.resume(Unit)
    }
}
