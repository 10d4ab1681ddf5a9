/*
 * Builds one shared Gson when the object is first accessed. It writes NaN and infinite floats
 * instead of rejecting them, and it sends operations, text cookies, text paths, URIs and three
 * enums through custom adapters. Every type registered here is also registered in FullGsonHolder.
 */
package app.serialization

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.GenericEnumAdapter
import com.ixlevia.telmelix.utils.TextEditorMagicTemplate
import com.ixlevia.telmelix.utils.UriDeSerializer
import com.ixlevia.telmelix.visual.components.TextPathDetails

/**
 * Gson instance with adapters for operations and text cookies.
 */
object BasicGsonHolder {
    @JvmStatic
    val gson: Gson = GsonBuilder().serializeSpecialFloatingPointValues()
        .registerTypeAdapter(Operation::class.java, Operation.DeSerializer())
        .registerTypeAdapter(DrawFigureBgHelper.ShapeType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.ShapeType::class.java, "stName", DrawFigureBgHelper.ShapeType.NONE))
        .registerTypeAdapter(DrawFigureBgHelper.DrawType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.DrawType::class.java, "dtName", DrawFigureBgHelper.DrawType.COLOR))
        .registerTypeAdapter(TextPathDetails.TextPathCookie::class.java, TextPathDetails.TextPathDeSerializer())
        .registerTypeAdapter(Uri::class.java, UriDeSerializer())
        .registerTypeAdapter(TextEditorMagicTemplate.MultiColorType::class.java,
            TextEditorMagicTemplate.MultiColorTypeAdapter<TextEditorMagicTemplate.MultiColorType>())
        .registerTypeAdapter(TextCookie::class.java, TextCookie.StyleSerializer())
        .create()
}
