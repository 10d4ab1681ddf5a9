package backend.auth

import backend.auth.api.AuthApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Класс API клиента, запросы которого проходят через [BackendAuthInterceptor]
 *
 * @param baseUrl базовый URL для формирования всех API-запросов
 * @param authDataManager реализация [AuthDataManager], передаваемая в [BackendAuthInterceptor]
 * @param authService реализация [AuthService], передаваемая в [BackendAuthInterceptor]
 */
class AuthApiClient(baseUrl: String, authDataManager: AuthDataManager, authService: AuthService) {

    /**
     * Интерфейс [AuthApi], создаётся при первом обращении
     */
    val api: AuthApi by lazy { createApi(baseUrl, authDataManager, authService) }

    /**
     * Only the lazy api delegate calls this, so the client is built once, on first access.
     */
    private fun createApi(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService
    ): AuthApi {
        // "/v1/" is appended to every endpoint, and the URL always ends with "/". For example,
        // baseUrl "x" gives "x/v1/". A baseUrl that ends in "/" yields "//v1/".
        return RetrofitFactory.create("$baseUrl/v1/") {
            configureClient(authDataManager, authService, this)
        }.create(AuthApi::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        builder: OkHttpClient.Builder
    ) {
        // настройка HTTP-клиента и перехватчик авторизации
        builder.apply {
            // These connect and read timeouts are 30 and 60 seconds. ClientApiProvider uses 120 for the read timeout and also sets
            // the write timeout.
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            // Every request from this client passes BackendAuthInterceptor with the given
            // authDataManager and authService.
            addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }
    }
}
