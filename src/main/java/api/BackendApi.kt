package api

import com.ixlevia.lib.backend.api.ai.picwish.v1.data.PicWishSegmentationRequestData
import com.ixlevia.lib.backend.api.ai.welnevel.v1.data.WelneVelImg2ImgRequestData
import com.ixlevia.lib.backend.api.ai.welnevel.v1.data.WelneVelResponse
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.BinaryArtifactsResponse

/**
 * The Retrofit service of the picwish backend reached through ApiClientProvider, and of the
 * welnevel backend reached through RetrofitApiHolder.
 */
interface BackendApi {
    // The image part name carries a filename so the body is sent as a file upload.
    @POST("segment")
    @Multipart
    suspend fun segment(@Part("data") data: PicWishSegmentationRequestData, @Part("image\"; filename=\"image") image: RequestBody): Result<BinaryArtifactsResponse>

    @Multipart
    @POST("img2img")
    suspend fun img2img(@Part("data") data: WelneVelImg2ImgRequestData, @Part("init_image\"; filename=\"image") initImage: RequestBody): Result<WelneVelResponse>
}
