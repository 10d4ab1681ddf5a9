package backend.client

import app.api.outpaint.OutpaintApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Класс поставщика API, запросы которого проходят через [BackendAuthInterceptor]
 *
 * @param baseUrl базовый URL для формирования всех API-запросов
 * @param authDataManager реализация [AuthDataManager], передаваемая в [BackendAuthInterceptor]
 * @param authService реализация [AuthService], передаваемая в [BackendAuthInterceptor]
 */
class ClientApiProvider(baseUrl: String, authDataManager: AuthDataManager, authService: AuthService) {

    /**
     * Интерфейс [OutpaintApi], создаётся при первом обращении
     */
    val api: OutpaintApi by lazy { createApi(baseUrl, authDataManager, authService) }

    /**
     * Runs only from the lazy api delegate, so this provider builds one client, on first access.
     */
    private fun createApi(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService
    ): OutpaintApi {
        // The same "/v1/" suffix as AuthApiClient. A baseUrl that already ends in "/" produces a
        // double slash.
        return RetrofitFactory.create("$baseUrl/v1/") {
            configureClient(authDataManager, authService, this)
        }.create(OutpaintApi::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        builder: OkHttpClient.Builder
    ) {
        // настройка HTTP-клиента и перехватчик авторизации
        builder.apply {
            connectTimeout(30, TimeUnit.SECONDS)
            // These values are 120 seconds, longer than AuthApiClient's 60; the write timeout is set here as well.
            readTimeout(120, TimeUnit.SECONDS)
            writeTimeout(120, TimeUnit.SECONDS)
            // All OutpaintApi calls go through BackendAuthInterceptor built from the constructor
            // arguments.
            addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }
    }
}
