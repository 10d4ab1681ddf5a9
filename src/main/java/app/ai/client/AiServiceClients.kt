/*
 * Builds one backend client per AI service at construction. Each client points at baseUrl followed
 * by a fixed path segment, and all of them share the same AuthDataManager and AuthService
 * instances. Callers reach a service through the matching public property. Nothing here is created
 * lazily or rebuilt, so one AiServiceClients holds one fixed set of clients for a single baseUrl.
 */
package app.ai.client

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import app.network.AuthenticatedApiClient
import net.belrato.LazyBackendService
import app.backend.BackendServiceProvider
import app.backend3.BackendApiHolder
import app.backend.secondary.SecondaryBackendClient
import app.segment.SegmentClient
import app.backend2.RetrofitApiHolder
import app.txt2txt.Txt2TxtClient
import backend.auth.AuthApiClient
import app.network2.BackendApiProvider
import app.backend4.ApiServiceFactory
import backend.client.ClientApiProvider
import network.ApiClientProvider
import app.backend.primary.PrimaryBackendClient
import app.autotune.AutotuneClient

class AiServiceClients(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService
) {
    /**
     * Kept private, so it cannot be reached from outside this class; with a baseUrl of api the
     * endpoint string becomes api/sd21.
     */
    private val sd21 = AuthenticatedApiClient("$baseUrl/sd21", authDataManager, authService)

    val sdxl = LazyBackendService("$baseUrl/sdxl", authDataManager, authService)

    val sdxlLightning = BackendServiceProvider("$baseUrl/sdxl-lightning", authDataManager, authService)

    val norvaBex = BackendApiHolder("$baseUrl/norvabex", authDataManager, authService)

    val upscale = SecondaryBackendClient("$baseUrl/upscale", authDataManager, authService)

    /**
     * The named arguments pass the same three values in the same order as the positional calls
     * around them.
     */
    val segment = SegmentClient(
        baseUrl = "$baseUrl/segment",
        authDataManager = authDataManager,
        authService = authService
    )

    val welnevel = RetrofitApiHolder(
        baseUrl = "$baseUrl/welnevel",
        authDataManager = authDataManager,
        authService = authService
    )

    val txt2txt = Txt2TxtClient("$baseUrl/txt2txt", authDataManager, authService)

    val dualStyleGan = AuthApiClient("$baseUrl/dualstylegan", authDataManager, authService)

    /**
     * Private like sd21, so it is not part of this class's public surface.
     */
    private val migan = BackendApiProvider("$baseUrl/migan", authDataManager, authService)

    val objectRemove = BackendApiProvider("$baseUrl/objectremove", authDataManager, authService)

    val rmbg = ApiServiceFactory("$baseUrl/rmbg", authDataManager, authService)

    val uncrop = ClientApiProvider("$baseUrl/uncrop", authDataManager, authService)

    val picwish = ApiClientProvider("$baseUrl/picwish", authDataManager, authService)

    val flux = PrimaryBackendClient("$baseUrl/flux", authDataManager, authService)

    val autotune = AutotuneClient("$baseUrl/autotune", authDataManager, authService)
}
