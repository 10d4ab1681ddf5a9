/*
 * Holds a lighter Gson with adapters only for text paths, the two drawing enums, URIs and
 * animations, and none for operations, masks or text cookies. It still writes NaN and infinite
 * floats.
 */
package app.serialization

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.GenericEnumAdapter
import com.ixlevia.telmelix.utils.UriDeSerializer
import com.ixlevia.telmelix.visual.components.TextPathDetails
import com.ixlevia.posters.ui.animation.Animation

/**
 * Gson instance with adapters for text paths, figure types, URIs and animations.
 */
object PreviewGsonHolder {
    /**
     * Unlike the other holders this is a var, but it is still built once on first access.
     */
    @JvmStatic
    var gson: Gson = GsonBuilder().serializeSpecialFloatingPointValues()
        .registerTypeAdapter(TextPathDetails.TextPathCookie::class.java, TextPathDetails.TextPathDeSerializer())
        .registerTypeAdapter(DrawFigureBgHelper.ShapeType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.ShapeType::class.java, "stName", DrawFigureBgHelper.ShapeType.NONE))
        .registerTypeAdapter(DrawFigureBgHelper.DrawType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.DrawType::class.java, "dtName", DrawFigureBgHelper.DrawType.COLOR))
        .registerTypeAdapter(Uri::class.java, UriDeSerializer())
        .registerTypeAdapter(Animation::class.java, Animation.Companion.SD())
        .create()
        /**
         * Only code inside the object can replace the instance; outside callers, including Java
         * ones through the static getter, can only read it.
         */
        private set
}
