package app.api

import app.keys.KeyProvider
import app.apikey.ApiKeyInterceptor
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Supplies the API key and factories for the HTTP client and Gson instance.
 */
interface ApiConfig {
    fun getApiKey(): String

    object ApiClientFactory {
        /**
         * Creates an OkHttpClient with fixed timeouts and an interceptor built from the key provider and the API key.
         */
        @JvmStatic
        fun createApiClient(apiConfig: ApiConfig, apiKeyProvider: KeyProvider): OkHttpClient {
            // The key is read once, here, and handed to the interceptor. A key that changes later
            // only reaches clients built after the change.
            return OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(ApiKeyInterceptor(apiKeyProvider, apiConfig.getApiKey()))
                .build()
        }

        /**
         * Creates a default Gson instance.
         */
        @JvmStatic
        fun createGson(apiConfig: ApiConfig): Gson {
            return Gson()
        }
    }
}
