/*
 * Declares a Retrofit service of four suspend POST calls, each posting its own request type as the
 * body to a relative path and returning a Result around the matching response type.
 */
package ai.txt2txt

import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.distilgpt2.DistilGPT2RequestData
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.distilgpt2.DistilGPT2Response
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.fasttext.Txt2TxtFTRequestData
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.fasttext.Txt2TxtFTResponse
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.m4t.Txt2TxtM4tRequestData
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.m4t.Txt2TxtM4tResponse
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate.Txt2TxtTranslateRequestData
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate.Txt2TxtTranslateResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface Txt2TxtApi {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path instead
     * of replacing that path.
     */
    @POST("translate")
    suspend fun translate(@Body data: Txt2TxtTranslateRequestData): Result<Txt2TxtTranslateResponse>

    @POST("m4t")
    suspend fun translateM4t(@Body data: Txt2TxtM4tRequestData): Result<Txt2TxtM4tResponse>

    @POST("distilgpt2")
    suspend fun generateDistilGpt2(@Body requestData: DistilGPT2RequestData): Result<DistilGPT2Response>

    @POST("fasttext")
    suspend fun classifyFastText(@Body data: Txt2TxtFTRequestData): Result<Txt2TxtFTResponse>
}
