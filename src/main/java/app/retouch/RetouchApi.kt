package app.retouch

import android.graphics.Bitmap
import com.ixlevia.telmelix.utils.ResultWrapper

/** A retouch service: takes its input and returns the retouched picture or the reason it failed. */
interface RetouchApi<P> {
    suspend fun process(params: P): ResultWrapper<Bitmap>
}
