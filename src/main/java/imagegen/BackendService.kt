/*
 * Retrofit API for image generation. txt2Img posts its request data as the request body. img2Img
 * sends a multipart request with the request data and the starting image as separate parts.
 */
package imagegen

import com.ixlevia.lib.backend.api.ai.sdxl_lightning.v1.data.SDXLLightningImg2ImgRequestData
import com.ixlevia.lib.backend.api.ai.sdxl_lightning.v1.data.SDXLLightningTxt2ImgRequestData
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.BinaryArtifactsResponse

interface BackendService {
    @POST("txt2img")
    suspend fun txt2Img(@Body data: SDXLLightningTxt2ImgRequestData): Result<BinaryArtifactsResponse>

    /**
     * The part name closes the name and adds a filename, so the image part is sent with the
     * filename image.
     */
    @POST("img2img")
    @Multipart
    suspend fun img2Img(
        @Part("data") data: SDXLLightningImg2ImgRequestData,
        @Part("init_image\"; filename=\"image") initImage: RequestBody
    ): Result<BinaryArtifactsResponse>
}
