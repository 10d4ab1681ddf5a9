/*
 * Declares the load, show and destroy operations that a fullscreen ad controller implements.
 */
package ads.fullscreen

import android.content.Context
import listener.MaskCookieCloneable

internal interface FullscreenAdController {
    fun load(
        params: Map<String, String>,
        context: Context,
        maskCookieCloneable: MaskCookieCloneable
    )

    fun destroy()

    fun show()
}
