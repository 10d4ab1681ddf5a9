/*
 * Retrofit multipart call to upscale_esrgan that sends the request data as one part and the image
 * bytes as another.
 */
package upscale

import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.BinaryArtifactsResponse

interface SecondaryBackendApi {
    @Multipart
    @POST("upscale_esrgan")
    suspend fun upscaleEsrgan(
        @Part("data") data: UpscaleESRGANRequestData,
        @Part("init_image\"; filename=\"image.png\" ") imageBody: RequestBody
    ): Result<BinaryArtifactsResponse>


}
