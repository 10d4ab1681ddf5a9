package com.ixlevia.lib.backend.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the Retrofit instances of the backend APIs: a Moshi JSON converter, an OkHttp client that
 * the caller configures (timeouts, interceptors), and call adapters for services that answer
 * `Result<T>` from suspend functions.
 */
object RetrofitFactory {

    private val moshi: Moshi by lazy { Moshi.Builder().add(BigDecimalAdapter).add(KotlinJsonAdapterFactory()).build() }

    /** Moshi has no adapter of its own for BigDecimal, which the welnevel artifacts' seed is. */
    internal object BigDecimalAdapter {
        @FromJson
        fun fromJson(reader: JsonReader): BigDecimal = BigDecimal(reader.nextString())

        @ToJson
        fun toJson(writer: JsonWriter, value: BigDecimal) {
            writer.value(value)
        }
    }

    fun create(baseUrl: String, configureClient: OkHttpClient.Builder.() -> Unit = {}): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().apply(configureClient).build())
            .addCallAdapterFactory(ResultCallAdapterFactory)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    fun build(baseUrl: String, configureClient: OkHttpClient.Builder.() -> Unit = {}): Retrofit =
        create(baseUrl, configureClient)

    fun retrofit(baseUrl: String, configureClient: OkHttpClient.Builder.() -> Unit = {}): Retrofit =
        create(baseUrl, configureClient)

    /** Adapts `Call<Result<T>>`: a successful body becomes success, an HTTP or I/O error a failure. */
    private object ResultCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
            val callType = getParameterUpperBound(0, returnType)
            if (getRawType(callType) != Result::class.java || callType !is ParameterizedType) return null
            val bodyType = getParameterUpperBound(0, callType)
            return object : CallAdapter<Any, Call<Result<Any>>> {
                override fun responseType(): Type = bodyType
                override fun adapt(call: Call<Any>): Call<Result<Any>> = ResultCall(call)
            }
        }
    }

    private class ResultCall<T : Any>(private val delegate: Call<T>) : Call<Result<T>> {

        override fun enqueue(callback: Callback<Result<T>>) {
            delegate.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    callback.onResponse(this@ResultCall, Response.success(toResult(response)))
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    val result: Result<T> = Result.failure(t)
                    callback.onResponse(this@ResultCall, Response.success(result))
                }
            })
        }

        override fun execute(): Response<Result<T>> {
            val result = try {
                toResult(delegate.execute())
            } catch (e: IOException) {
                Result.failure(e)
            }
            return Response.success(result)
        }

        private fun toResult(response: Response<T>): Result<T> {
            val body = response.body()
            return if (response.isSuccessful && body != null) {
                Result.success(body)
            } else {
                Result.failure(HttpException(response))
            }
        }

        override fun clone(): Call<Result<T>> = ResultCall(delegate.clone())
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
