/*
 * Retrofit endpoints for image generation: txt2img posts a JSON body, and img2img posts a
 * multipart form with the request data and a starting image. Both return a BinaryArtifactsResponse
 * wrapped in Result.
 */
package norvabex

import com.ixlevia.lib.backend.api.ai.norvabex.v1.data.NorvaBexImg2ImgRequestData
import com.ixlevia.lib.backend.api.ai.norvabex.v1.data.NorvaBexTxt2ImgRequestData
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.BinaryArtifactsResponse

interface NorvaBexApi {

    @POST("txt2img")
    suspend fun textToImage(
        @Body data: NorvaBexTxt2ImgRequestData
    ): Result<BinaryArtifactsResponse>

    /**
     * The escaped quotes in the init_image part name put a filename of image into the part's
     * Content-Disposition header.
     */
    @Multipart
    @POST("img2img")
    suspend fun imageToImage(
        @Part("data") data: NorvaBexImg2ImgRequestData,
        @Part("init_image\"; filename=\"image") initImage: RequestBody
    ): Result<BinaryArtifactsResponse>
}
