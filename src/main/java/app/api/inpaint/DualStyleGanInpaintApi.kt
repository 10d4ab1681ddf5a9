/*
 * Declares one suspend call that sends a DualStyleGAN request object and an initial image body to
 * the "img2img" endpoint and returns binary artifacts wrapped in Result.
 */
package app.api.inpaint

import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.DualStyleGANInpaintRequestData
import cx.l_2
import cx.o_2
import cx.q_2
import okhttp3.RequestBody
import unnamed.BinaryArtifactsResponse

interface DualStyleGanInpaintApi {
    @l_2
    @o_2("img2img")
    suspend fun inpaint(
        @q_2("data")
        data: DualStyleGANInpaintRequestData,
        @q_2("init_image\"; filename=\"image")
        initImage: RequestBody
    ): Result<BinaryArtifactsResponse?>
}
