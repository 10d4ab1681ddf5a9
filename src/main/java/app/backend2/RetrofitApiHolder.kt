/*
 * Builds the BackendApi client on first read of api and reuses it afterward; the lazy block keeps
 * the constructor arguments, so nothing is built until then.
 */
package app.backend2

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import java.util.concurrent.TimeUnit
import api.BackendApi

class RetrofitApiHolder(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService
) {
    private val apiLazy = lazy {
        // A trailing slash on baseUrl would give a double slash here.
        val apiUrl = "$baseUrl/v1/"
        RetrofitFactory.create(apiUrl) {
            apply {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(60, TimeUnit.SECONDS)
                addInterceptor(BackendAuthInterceptor(authDataManager, authService))
            }
        }.create(BackendApi::class.java)
    }

    val api: BackendApi
        get() = apiLazy.value
}
