package app.elmedex

import com.ixlevia.lib.backend.api.ai.sdxl.v1.data.SDXLImg2ImgRequestData
import com.ixlevia.lib.backend.api.ai.sdxl.v1.data.SDXLTxt2ImgRequestData
import cx.l_2
import cx.o_2
import cx.q_2
import okhttp3.z_2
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
    @o_2("txt2img")
    suspend fun txt2img(@cx.a_2 data: SDXLTxt2ImgRequestData): Result<BinaryArtifactsResponse>

    /**
     * Generate an image from a text prompt and a source image (image-to-image).
     *
     * @param data Request parameters
     * @param initImage Source image as multipart body
     * @return Result wrapping the response with the generated artifacts
     */
    @l_2
    @o_2("img2img")
    suspend fun img2img(
        @q_2("data") data: SDXLImg2ImgRequestData,
        @q_2("init_image\"; filename=\"image") initImage: z_2
    ): Result<BinaryArtifactsResponse>
}
