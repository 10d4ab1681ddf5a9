package backend.auth.api

import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.DualStyleGANInpaintRequestData
import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.DualStyleGANResponse
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The Retrofit service behind AuthApiClient, the dualstylegan backend: the cartoon styles'
 * image-to-image call.
 */
interface AuthApi {
    @Multipart
    @POST("img2img")
    suspend fun inpaint(
        @Part("data") data: DualStyleGANInpaintRequestData,
        @Part("init_image\"; filename=\"image") initImage: RequestBody
    ): Result<DualStyleGANResponse>
}
