/*
 * Turns a bitmap into a transformed bitmap through a remote HTTP service, using four calls that
 * must run in order. First the image is uploaded to get a uid, then a transform job starts with
 * that uid and the serialized job config, then its progress is polled until it ends, and finally
 * the result is downloaded. transformImage is the only public entry; it drives this sequence and
 * stops at the first failed step. Each step posts a multipart form carrying the api key and
 * returns a Result2 with the round-trip time. The steps share one OkHttpClient and one Gson, and
 * analytics events record start, error, finish or cancel.
 */
package com.ixlevia.lib.briviren.data

import com.zendelia.visx.sdk.util.strings.UiStrings
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.gson.GsonBuilder
import com.ixlevia.lib.briviren.data.local.BriviRenTransformJob
import com.ixlevia.lib.briviren.utils.VanceJobDataJsonSerializer
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.awaitResult
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.reflect.jvm.internal.impl.resolve.constants.wHA.EJsEtzLmxzxECL
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.result3.Result2
import briviren.jobs.toRequest
import vance.JobInfo
import vance.JobStatusResponse
import vance.TagItem
import vance.VanceJobData
import imaging.BitmapBytes

class BriviRenApi(private val apiKey: String?) {

    companion object {
        /**
         * Builds the analytics event name from the job's request form, so every event of one
         * transformImage run carries the same "api" value.
         */
        fun BriviRenTransformJob.jobTag(): String {
            return "vance_${toRequest().job}"
        }
    }

    /**
     * The two-minute budget in transformImage is checked only between polls, so a single hanging
     * call is bounded by these 90-second timeouts instead.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(90, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .build()

    /**
     * The custom VanceJobData serializer applies both when the job config is written as JSON and
     * when responses are parsed.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(VanceJobData::class.java, VanceJobDataJsonSerializer())
        .create()

    /**
     * Returns only the status string, which transformImage compares against "finish" and "fatal"
     * to decide whether to keep polling.
     */
    private suspend fun checkJobProgress(transformId: String): Result2<String> = coroutineScope {
        // A null or empty key fails before any network work; every step repeats this guard.
        if (apiKey.isNullOrEmpty()) {
            return@coroutineScope Result2.Failure(Exception("no valid key"))
        }
        try {
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("api_token", apiKey)
                .addFormDataPart("trans_id", transformId)
                .build()
            // Any exception from getOrThrow, from reading the body or from parsing is caught
            // below, so callers always get a Failure rather than a throw.
            val response = httpClient.newCall(createRequest(requestBody, "progress")).awaitResult().getOrThrow()
            if (response.isSuccessful) {
                val sourceJson = response.body?.string()
                // Gson returns null for a null body, so a missing body makes the data access
                // throw, and the catch turns that into a Failure.
                val jobResponse = gson.fromJson(sourceJson, JobStatusResponse::class.java)
                // The time is the round trip of this call; a request sent at 1000 ms and answered
                // at 1250 ms gives 250.
                return@coroutineScope Result2.Success(
                    jobResponse.data.status,
                    response.receivedResponseAtMillis - response.sentRequestAtMillis
                )
            } else {
                // Closing the unsuccessful response frees its connection, and its status message
                // becomes the failure text.
                response.close()
                return@coroutineScope Result2.Failure(Exception(response.message))
            }
        } catch (e: Exception) {
            return@coroutineScope Result2.Failure(e)
        }
    }

    private fun createRequest(requestBody: RequestBody, function: String): Request {
        return Request.Builder()
            .url(buildUrl(function))
            .post(requestBody)
            .build()
    }

    /**
     * The base address is read from resources on every request, then the version segment and the
     * function name are appended.
     */
    private fun buildUrl(function: String): String {
        // appendPath adds encoded segments, so "progress" yields web_api/<segment>/progress.
        // The service's base address is the setting briviren_api_url, which points at this machine.
        return Uri.parse(AppCore.getAppContext().getString(R.string.briviren_api_url)).buildUpon()
            .appendPath(UiStrings.VersionOneValue)
            .appendPath(function)
            .build()
            .toString()
    }

    /**
     * Fetches the finished image for transformId and decodes the body stream straight into a
     * Bitmap.
     */
    private suspend fun downloadResult(transformId: String): Result2<Bitmap> = coroutineScope {
        if (apiKey.isNullOrEmpty()) {
            return@coroutineScope Result2.Failure(Exception("no valid key"))
        }
        try {
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("api_token", apiKey)
                .addFormDataPart("trans_id", transformId)
                .build()
            val response = httpClient.newCall(createRequest(requestBody, "download")).awaitResult().getOrThrow()
            if (response.isSuccessful) {
                // use closes the stream, and with it the body, after decoding, including when
                // decoding throws.
                val bitmap = response.body?.byteStream().use { BitmapFactory.decodeStream(it) }
                return@coroutineScope Result2.Success(
                    bitmap,
                    response.receivedResponseAtMillis - response.sentRequestAtMillis
                )
            } else {
                response.close()
                return@coroutineScope Result2.Failure(Exception(response.message))
            }
        } catch (e: Exception) {
            return@coroutineScope Result2.Failure(e)
        }
    }

    /**
     * Converts the job to its request form and then to JSON; startTransform sends the result as
     * the "jconfig" field.
     */
    private fun BriviRenTransformJob.serializeJob(): String = gson.toJson(this.toRequest())

    /**
     * The linked map keeps keys in insertion order: api, then time, then the given pairs. Time is
     * added only when timeStart is positive, so the "started" event, which uses the default 0, has
     * no time.
     */
    private fun logApiEvent(api: String, data: List<Pair<String, String>>, timeStart: Long = 0L) {
        val args = linkedMapOf<String, String>().apply {
            put("api", api)
            if (timeStart > 0L) {
                put("time", (System.currentTimeMillis() - timeStart).toString())
            }
            putAll(data)
        }
        AppCore.logEventWithArgs("apiResponse", args)
    }

    /**
     * Returns the whole JobInfo because the caller needs both transId for later calls and the
     * initial status.
     */
    private suspend fun startTransform(uid: String, job: BriviRenTransformJob): Result2<JobInfo> = coroutineScope {
        if (apiKey.isNullOrEmpty()) {
            return@coroutineScope Result2.Failure(Exception("no valid key"))
        }
        try {
            val jobSerialized: String = job.serializeJob()
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("api_token", apiKey)
                .addFormDataPart(EJsEtzLmxzxECL.CTP, uid)
                .addFormDataPart("jconfig", jobSerialized)
                .build()
            val response = httpClient.newCall(createRequest(requestBody, "transform")).awaitResult().getOrThrow()
            if (response.isSuccessful) {
                val sourceJson = response.body?.string()
                val jobResponse = gson.fromJson(sourceJson, JobStatusResponse::class.java)
                return@coroutineScope Result2.Success(
                    jobResponse.data,
                    response.receivedResponseAtMillis - response.sentRequestAtMillis
                )
            } else {
                response.close()
                return@coroutineScope Result2.Failure(Exception(response.message))
            }
        } catch (e: Exception) {
            return@coroutineScope Result2.Failure(e)
        }
    }

    /**
     * Encodes the bitmap with BitmapBytes into a "file" part named image.jpg and returns the uid
     * that startTransform requires.
     */
    private suspend fun uploadImage(bitmap: Bitmap): Result2<String> = coroutineScope {
        if (apiKey.isNullOrEmpty()) {
            return@coroutineScope Result2.Failure(Exception("no valid key"))
        }
        try {
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file",
                    "image.jpg",
                    BitmapBytes.toBytes(bitmap).toRequestBody("image/jpg".toMediaType())
                )
                .addFormDataPart("api_token", apiKey)
                .addFormDataPart("job", "ai")
                .build()
            val response = httpClient.newCall(createRequest(requestBody, "upload")).awaitResult().getOrThrow()
            if (response.isSuccessful) {
                val sourceJson = response.body?.string()
                val tagItem = gson.fromJson(sourceJson, TagItem::class.java)
                return@coroutineScope Result2.Success(
                    tagItem.data.uid,
                    response.receivedResponseAtMillis - response.sentRequestAtMillis
                )
            } else {
                response.close()
                return@coroutineScope Result2.Failure(Exception(response.message))
            }
        } catch (e: Exception) {
            return@coroutineScope Result2.Failure(e)
        }
    }

    /**
     * A failed step's Failure is returned as it is, after an error event that names the step; on
     * success the time is the total elapsed since start.
     */
    suspend fun transformImage(
        bitmap: Bitmap,
        job: BriviRenTransformJob
    ): Result2<Bitmap> {
        // timeStart is the base for every event's elapsed time and also starts the two-minute
        // polling budget, so time spent on upload and start counts against that budget.
        val timeStart = System.currentTimeMillis()
        val eventType = job.jobTag()
        logApiEvent(eventType, listOf("state" to "started"))
        try {
            val uploadResult = uploadImage(bitmap)
            if (uploadResult is Result2.Failure) {
                logApiEvent(eventType, listOf("state" to "error", "reason" to "upload failed: ${uploadResult.exception}"), timeStart)
                return uploadResult
            }
            val uid = (uploadResult as Result2.Success).data
            val transformResponse = startTransform(uid, job)

            if (transformResponse is Result2.Failure) {
                logApiEvent(eventType, listOf("state" to "error", "reason" to "transform failed: ${transformResponse.exception}"), timeStart)
                return transformResponse
            }

            val jobResponse = (transformResponse as Result2.Success).data

            // If the start response already reports "finish" or "fatal", the loop is skipped and
            // no poll is made.
            var status = jobResponse.status
            // wait for transform up to 2 minutes
            while (System.currentTimeMillis() - timeStart < 2 * 60 * 1000 && status != "finish" && status != "fatal") {
                // Each round waits 3 seconds before polling, so at most about 40 polls fit into
                // 120000 ms. For example, if upload and start take 30 s, about 30 rounds remain.
                delay(3 * 1000)
                val checkTransformRes = checkJobProgress(jobResponse.transId)
                if (checkTransformRes is Result2.Failure) {
                    logApiEvent(eventType, listOf("state" to "error", "reason" to "checkJobProgress failed: ${checkTransformRes.exception}"), timeStart)
                    return checkTransformRes
                }
                status = (checkTransformRes as Result2.Success).data
            }
            // Both "fatal" and running out of time end here; the message holds the last status,
            // such as "Timeout, last status fatal".
            if (status != "finish") {
                val e = Exception("Timeout, last status $status")
                logApiEvent(eventType, listOf("state" to "error", "reason" to "$e"), timeStart)
                return Result2.Failure(e)
            }
            val downloadResult = downloadResult(jobResponse.transId)
            if (downloadResult is Result2.Failure) {
                logApiEvent(eventType, listOf("state" to "error", "reason" to "downloadResult failed: ${downloadResult.exception}"), timeStart)
                return downloadResult
            }
            logApiEvent(eventType, listOf("state" to "finished"), timeStart)
            return Result2.Success(
                (downloadResult as Result2.Success).data,
                System.currentTimeMillis() - timeStart
            )
        } catch (e: CancellationException) {
            // A cancellation thrown inside a step is caught by that step's own handler and
            // reported as an error Failure, so this branch mostly sees cancellation during delay.
            // It returns a fresh CancellationException as a Failure rather than rethrowing.
            logApiEvent(eventType, listOf("state" to "cancelled"), timeStart)
            return Result2.Failure(CancellationException())
        }
    }
}
