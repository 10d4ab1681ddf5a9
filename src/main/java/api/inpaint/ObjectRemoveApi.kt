/*
 * Declares one suspending inpaint request that sends a data object and two image bodies as named
 * parts and yields a Result wrapping binary artifacts.
 */
package api.inpaint

import com.ixlevia.lib.backend.api.ai.objectremove.v1.data.ObjectRemoveInpaintRequestData

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import okhttp3.RequestBody

import unnamed.BinaryArtifactsResponse

interface ObjectRemoveApi {
    @POST("inpaint")
    @Multipart
    suspend fun inpaint(
        @Part("data") data: ObjectRemoveInpaintRequestData,
        @Part("init_image\"; filename=\"image") initImage: RequestBody,
        @Part("mask_image\"; filename=\"image") maskImage: RequestBody
    ): Result<BinaryArtifactsResponse>
}
