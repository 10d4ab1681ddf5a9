package com.ixlevia.pixabay.network

import android.content.Context
import com.ixlevia.lib.backend.utils.RetrofitFactory
import com.ixlevia.telmelix.R
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The Pixabay image search API. Its base address is the setting pixabay_api_url, which points at
 * this machine in runs and tests.
 */
interface PixabayApi {

    @GET(".")
    suspend fun search(@QueryMap params: Map<String, String>): Response<PixabayResponse>

    companion object {
        @Volatile
        private var instance: PixabayApi? = null

        fun getInstance(context: Context): PixabayApi = instance ?: synchronized(this) {
            instance ?: RetrofitFactory.create(context.getString(R.string.pixabay_api_url))
                .create(PixabayApi::class.java)
                .also { instance = it }
        }
    }
}
