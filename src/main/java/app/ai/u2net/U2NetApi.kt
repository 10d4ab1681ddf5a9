/*
 * Declares one suspending call that sends U2NET request data along with an image body and returns
 * a Result wrapping a BinaryArtifactsResponse.
 */
package app.ai.u2net

import com.ixlevia.lib.backend.api.ai.segment.v1.data.U2NETRequestData

import cx.l_2
import cx.o_2
import cx.q_2

import okhttp3.RequestBody

import unnamed.BinaryArtifactsResponse

interface U2NetApi {
    // The image part name carries a filename so the body is sent as a file upload.
    @o_2("u2net")
    @l_2
    suspend fun runU2Net(@q_2("data") data: U2NETRequestData, @q_2("image\"; filename=\"image") image: RequestBody): Result<BinaryArtifactsResponse>
}
