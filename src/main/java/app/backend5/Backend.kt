/*
 * Holds one process-wide backend whose AI clients, auth provider and API provider all build their
 * endpoints from a single base URL. Callers must run init or initWithUrl before getCurrent, and a
 * later init call replaces the held instance with a new one.
 */
package app.backend5

import app.ai.client.AiServiceClients
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthServiceProvider
import network.ApiClientProvider

class Backend private constructor(
    authDataManager: AuthDataManager,
    private val baseUrl: String,
) {

    companion object {
        private var instance: Backend? = null

        /**
         * Throws IllegalStateException when no init call has run yet.
         */
        fun getCurrent(): Backend = instance ?: error("Backend is not initialized")

        @JvmStatic
        fun init(authDataManager: AuthDataManager) {
            initWithUrl(authDataManager)
        }

        /**
         * Initializes the backend with the given base URL.
         */
        fun initWithUrl(
            authDataManager: AuthDataManager,
            baseUrl: String = "https://api.imaging.example",
        ) {
            instance = Backend(authDataManager, baseUrl)
        }
    }

    private val authProvider: AuthServiceProvider = AuthServiceProvider("$baseUrl/auth")

    val aiService: AiServiceClients = AiServiceClients("$baseUrl/ai", authDataManager, authProvider.authService)

    val api: ApiClientProvider = ApiClientProvider(baseUrl, authDataManager, authProvider.authService)
}
