/*
 * Declares one suspend call that sends uncrop request data and an image body to the "outpaint"
 * endpoint and returns binary artifacts wrapped in Result.
 */
package app.api.outpaint

import com.ixlevia.lib.backend.api.ai.uncrop.v1.data.UncropRequestData
import cx.l_2
import cx.o_2
import cx.q_2
import okhttp3.RequestBody
import unnamed.BinaryArtifactsResponse

public interface OutpaintApi {
    @l_2
    @o_2("outpaint")
    public suspend fun outpaint(
        @q_2("data")
        data: UncropRequestData,
        @q_2("image\"; filename=\"image")
        image: RequestBody
    ): Result<BinaryArtifactsResponse?>
}
