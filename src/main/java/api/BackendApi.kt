package api

import com.ixlevia.lib.backend.api.ai.picwish.v1.data.PicWishSegmentationRequestData
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.BinaryArtifactsResponse

/**
 * The Retrofit service of the picwish backend reached through ApiClientProvider.
 */
interface BackendApi {
    // The image part name carries a filename so the body is sent as a file upload.
    @POST("segment")
    @Multipart
    suspend fun segment(@Part("data") data: PicWishSegmentationRequestData, @Part("image\"; filename=\"image") image: RequestBody): Result<BinaryArtifactsResponse>
}
