/*
 * Declares one suspend call that sends a DualStyleGAN request object and an initial image body to
 * the "img2img" endpoint and returns binary artifacts wrapped in Result.
 */
package app.api.inpaint

import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.DualStyleGANInpaintRequestData
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import okhttp3.RequestBody
import unnamed.BinaryArtifactsResponse

interface DualStyleGanInpaintApi {
    @Multipart
    @POST("img2img")
    suspend fun inpaint(
        @Part("data")
        data: DualStyleGANInpaintRequestData,
        @Part("init_image\"; filename=\"image")
        initImage: RequestBody
    ): Result<BinaryArtifactsResponse?>
}
