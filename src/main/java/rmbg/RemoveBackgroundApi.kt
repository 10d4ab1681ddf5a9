package rmbg

import com.ixlevia.lib.backend.api.ai.rmbg.v1.data.RmBGRequestData
import cx.l_2
import cx.o_2
import cx.q_2
import okhttp3.RequestBody
import unnamed.BinaryArtifactsResponse

internal interface RemoveBackgroundApi {
    @l_2
    @o_2("img2msk")
    suspend fun removeBackground(
        @q_2(
            "data"
        ) data: RmBGRequestData,
        @q_2(
            value = "image\"; filename=\"image"
        ) image: RequestBody
    ): Result<BinaryArtifactsResponse>
}
