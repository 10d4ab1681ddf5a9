/*
 * Declares one suspending call that sends U2NET request data along with an image body and returns
 * a Result wrapping a BinaryArtifactsResponse.
 */
package app.ai.u2net

import com.ixlevia.lib.backend.api.ai.segment.v1.data.U2NETRequestData

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import okhttp3.RequestBody

import unnamed.BinaryArtifactsResponse

interface U2NetApi {
    // The image part name carries a filename so the body is sent as a file upload.
    @POST("u2net")
    @Multipart
    suspend fun runU2Net(@Part("data") data: U2NETRequestData, @Part("image\"; filename=\"image") image: RequestBody): Result<BinaryArtifactsResponse>
}
