/*
 * Lazily builds a Retrofit BackendApi on the first read of api, aimed at baseUrl with "/v1/"
 * appended. Its OkHttp client has 30-second connect and 60-second read timeouts and a
 * BackendAuthInterceptor built from the given auth objects.
 */
package network

import api.BackendApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class ApiClientProvider(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService,
) {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create a single
     * client.
     */
    val api: BackendApi by lazy { createApi(baseUrl, authDataManager, authService) }

    private fun createApi(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService,
    ): BackendApi {
        // The trailing lambda hands its receiver, the OkHttpClient.Builder, on to configureClient
        // before the client is built.
        return RetrofitFactory
            .create(
                "$baseUrl/v1/",
            ) { configureClient(authDataManager, authService, this) }
            .create(BackendApi::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        builder: OkHttpClient.Builder,
    ) {
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(60, TimeUnit.SECONDS)
        val authInterceptor =
            BackendAuthInterceptor(
                authDataManager,
                authService,
            )
        // As an application interceptor, it runs once for every call made through this client.
        builder.addInterceptor(authInterceptor)
    }
}
