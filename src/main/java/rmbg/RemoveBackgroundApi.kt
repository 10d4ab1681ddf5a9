/*
 * Retrofit endpoint that posts a multipart request to img2msk with a "data" part and an image
 * part. The image part's name embeds filename="image" in its Content-Disposition header, and the
 * reply is declared as BinaryArtifactsResponse inside Result.
 */
package rmbg

import com.ixlevia.lib.backend.api.ai.rmbg.v1.data.RmBGRequestData
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import okhttp3.RequestBody
import unnamed.BinaryArtifactsResponse

internal interface RemoveBackgroundApi {
    @Multipart
    @POST("img2msk")
    suspend fun removeBackground(
        @Part(
            "data"
        ) data: RmBGRequestData,
        @Part(
            value = "image\"; filename=\"image"
        ) image: RequestBody
    ): Result<BinaryArtifactsResponse>
}
