/*
 * Builds the BackendService client once, on the first getService call, through RetrofitFactory
 * using the base URL with "/v1/" appended. configureClient sets up the OkHttp builder that
 * RetrofitFactory hands to the lambda: it sets the timeouts and adds a BackendAuthInterceptor made
 * from the same AuthDataManager and AuthService.
 */
package app.backend

import imagegen.BackendService
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class BackendServiceProvider(baseUrl: String, authDataManager: AuthDataManager, authService: AuthService) {

    /**
     * lazy delays building the client until getService is first called. Kotlin's default lazy mode
     * is synchronized, so callers on different threads share one instance.
     */
    private val service: Lazy<BackendService> = lazy { createService(baseUrl, authDataManager, authService) }

    fun getService() = service.value

    private fun createService(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService
    ): BackendService {
        return RetrofitFactory
            .create("$baseUrl/v1/") {
                configureClient(authDataManager, authService, this)
            }
            .create(BackendService::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        client: OkHttpClient.Builder
    ) {
        with(client) {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }
    }
}
