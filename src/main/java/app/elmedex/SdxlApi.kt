package app.elmedex

import com.ixlevia.lib.backend.api.ai.sdxl.v1.data.SDXLImg2ImgRequestData
import com.ixlevia.lib.backend.api.ai.sdxl.v1.data.SDXLTxt2ImgRequestData
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Body
import okhttp3.RequestBody
import unnamed.BinaryArtifactsResponse

/**
 * SDXL API service for text-to-image and image-to-image generation.
 *
 * All endpoints are suspend functions.
 */
interface SdxlApi {

    /**
     * Generate an image from a text prompt (text-to-image).
     *
     * @param data Request parameters
     * @return Result wrapping the response with the generated artifacts
     */
    @POST("txt2img")
    suspend fun txt2img(@Body data: SDXLTxt2ImgRequestData): Result<BinaryArtifactsResponse>

    /**
     * Generate an image from a text prompt and a source image (image-to-image).
     *
     * @param data Request parameters
     * @param initImage Source image as multipart body
     * @return Result wrapping the response with the generated artifacts
     */
    @Multipart
    @POST("img2img")
    suspend fun img2img(
        @Part("data") data: SDXLImg2ImgRequestData,
        @Part("init_image\"; filename=\"image") initImage: RequestBody
    ): Result<BinaryArtifactsResponse>
}
