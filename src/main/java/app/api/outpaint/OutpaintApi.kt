/*
 * Declares one suspend call that sends uncrop request data and an image body to the "outpaint"
 * endpoint and returns binary artifacts wrapped in Result.
 */
package app.api.outpaint

import com.ixlevia.lib.backend.api.ai.uncrop.v1.data.UncropRequestData
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import okhttp3.RequestBody
import unnamed.BinaryArtifactsResponse

public interface OutpaintApi {
    @Multipart
    @POST("outpaint")
    public suspend fun outpaint(
        @Part("data")
        data: UncropRequestData,
        @Part("image\"; filename=\"image")
        image: RequestBody
    ): Result<BinaryArtifactsResponse?>
}
