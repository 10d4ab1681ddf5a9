/*
 * Declares a Retrofit service with two suspend POST calls that send the same AutotuneRequestData
 * body to the two relative paths below, each returning a Result of DataArtifactsResponse.
 */
package ai.autotune

import com.ixlevia.lib.backend.api.ai.autotune.v1.data.AutotuneRequestData
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.DataArtifactsResponse

const val CLASSIFICATION_MODEL = "lightning"
const val REGRESSION_MODEL = "brightness_contrast"

interface AutotuneApi {

    @POST(CLASSIFICATION_MODEL)
    suspend fun requestLightning(
        @Body data: AutotuneRequestData
    ): Result<DataArtifactsResponse>

    @POST(REGRESSION_MODEL)
    suspend fun requestBrightnessContrast(
        @Body data: AutotuneRequestData
    ): Result<DataArtifactsResponse>
}
