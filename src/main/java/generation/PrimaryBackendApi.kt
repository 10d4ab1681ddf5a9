/*
 * Retrofit endpoint that posts Flux text-to-image request data as the JSON body to txt2img and
 * suspends until the binary artifacts result arrives.
 */
package generation

import com.ixlevia.lib.backend.api.ai.flux.v1.data.FluxTxt2ImgRequestData
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.BinaryArtifactsResponse

interface PrimaryBackendApi {

    @POST("txt2img")
    suspend fun generateTxt2Img(@Body data: FluxTxt2ImgRequestData): Result<BinaryArtifactsResponse>
}
