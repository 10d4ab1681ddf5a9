/*
 * Declares one suspending inpaint request that sends a data object and two image bodies as named
 * parts and yields a Result wrapping binary artifacts.
 */
package api.inpaint

import com.ixlevia.lib.backend.api.ai.objectremove.v1.data.ObjectRemoveInpaintRequestData

import cx.l_2
import cx.o_2
import cx.q_2

import okhttp3.RequestBody

import unnamed.BinaryArtifactsResponse

interface ObjectRemoveApi {
    @o_2("inpaint")
    @l_2
    suspend fun inpaint(
        @q_2("data") data: ObjectRemoveInpaintRequestData,
        @q_2("init_image\"; filename=\"image") initImage: RequestBody,
        @q_2("mask_image\"; filename=\"image") maskImage: RequestBody
    ): Result<BinaryArtifactsResponse>
}
