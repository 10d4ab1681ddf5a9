/*
 * Builds the RemoveBackgroundApi Retrofit service once, on first use, from a base URL plus the v1
 * path. Its OkHttp client gets 30 and 60 second connect and read timeouts, and a
 * BackendAuthInterceptor built from the auth data manager and auth service.
 */
package app.backend4

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import okhttp3.OkHttpClient
import rmbg.RemoveBackgroundApi
import java.util.concurrent.TimeUnit

/**
 * Фабрика для создания экземпляра Retrofit service
 *
 * @property authDataManager получения данных авторизации для добавления в заголовок запроса
 *
 */
class ApiServiceFactory(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService
) {

    /**
     * Nothing is built until service is first read; the lazy block then runs once, and later reads
     * return the same instance.
     */
    private val serviceLazy: Lazy<RemoveBackgroundApi> = lazy {
        createService(
            baseUrl,
            authDataManager,
            authService
        )
    }
    internal val service by serviceLazy

    private fun createService(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService
    ): RemoveBackgroundApi {
        return RetrofitFactory.retrofit(
            baseUrl = "$baseUrl/v1/"
        ) {
            configureClient(
                authDataManager,
                authService,
                this
            )
        }.create(RemoveBackgroundApi::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        okHttpClient: OkHttpClient.Builder
    ) {
        okHttpClient.connectTimeout(30, TimeUnit.SECONDS)
        okHttpClient.readTimeout(60, TimeUnit.SECONDS)
        okHttpClient.addInterceptor(
            BackendAuthInterceptor(
                authDataManager,
                authService
            )
        )
    }
}
