/*
 * Builds, on first access, a single Gson covering every persisted editor and poster type:
 * operations, masks, zoom state, paint and splash paths, shapes, text and art text, frames, and
 * the poster style, page, watermark, background, animation and save-parameter types. Like the
 * smaller holders, it writes NaN and infinite floats instead of throwing on them. Each
 * registration binds one exact type to its adapter, and any type without an entry falls back to
 * Gson's reflective handling.
 */
package app.serialization

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlevia.telmelix.data.FrameCookies
import com.ixlevia.telmelix.data.MaskCookies
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PaintPath
import com.ixlevia.telmelix.data.ShapeCookie
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.ZoomState
import com.ixlevia.telmelix.data.cookie.ArtTextCookies
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.GenericEnumAdapter
import com.ixlevia.telmelix.utils.GsonInterfaceAdapter
import com.ixlevia.telmelix.utils.TextEditorMagicTemplate
import com.ixlevia.telmelix.utils.UriDeSerializer
import com.ixlevia.telmelix.utils.gson.ColorSplashPathDeSerializer
import com.ixlevia.telmelix.visual.components.FigureViewComponent
import com.ixlevia.telmelix.visual.components.TextPathDetails
import com.ixlevia.posters.data.style.SaveParams
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.PhotoAnimation

/**
 * Gson instance with the full set of type adapters.
 */
object FullGsonHolder {
    @JvmStatic
    val gson: Gson = GsonBuilder().serializeSpecialFloatingPointValues()
        .registerTypeAdapter(Operation::class.java, Operation.DeSerializer())
        .registerTypeAdapter(MaskCookies::class.java, MaskCookies.DeSerializer())
        .registerTypeAdapter(ZoomState::class.java, ZoomState.DeSerializer())
        .registerTypeAdapter(DrawFigureBgHelper.ShapeType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.ShapeType::class.java, "stName", DrawFigureBgHelper.ShapeType.NONE))
        .registerTypeAdapter(DrawFigureBgHelper.DrawType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.DrawType::class.java, "dtName", DrawFigureBgHelper.DrawType.COLOR))
        .registerTypeAdapter(MaskAlgorithmCookie::class.java, MaskAlgorithmCookie.DeSerializer())
        .registerTypeAdapter(ColorSplashPath::class.java, ColorSplashPathDeSerializer())
        .registerTypeAdapter(TextPathDetails.TextPathCookie::class.java, TextPathDetails.TextPathDeSerializer())
        .registerTypeAdapter(Uri::class.java, UriDeSerializer())
        .registerTypeAdapter(PaintPath.PathPoint::class.java, GsonInterfaceAdapter<PaintPath.PathPoint>())
        .registerTypeAdapter(FigureViewComponent.FigureType::class.java,
            GenericEnumAdapter(FigureViewComponent.FigureType::class.java, "ftName", FigureViewComponent.FigureType.LINE))
        .registerTypeAdapter(TextEditorMagicTemplate.MultiColorType::class.java,
            TextEditorMagicTemplate.MultiColorTypeAdapter<TextEditorMagicTemplate.MultiColorType>())
        .registerTypeAdapter(ArtTextCookies::class.java, ArtTextCookies.Companion.DeSerializer())
        .registerTypeAdapter(ShapeCookie::class.java, ShapeCookie.DeSerializer())
        .registerTypeAdapter(TextCookie::class.java, TextCookie.StyleSerializer())
        .registerTypeAdapter(Style::class.java, Style.Companion.SD())
        .registerTypeAdapter(StyleFile::class.java, StyleFile.Companion.SD())
        .registerTypeAdapter(StyleText::class.java, StyleText.Companion.SD())
        .registerTypeAdapter(StylePage::class.java, StylePage.Companion.SD())
        .registerTypeAdapter(StyleWatermark::class.java, StyleWatermark.Companion.SD())
        .registerTypeAdapter(StyleBackground::class.java, StyleBackground.Companion.SD())
        .registerTypeAdapter(Animation::class.java, Animation.Companion.SD())
        .registerTypeAdapter(PhotoAnimation::class.java, PhotoAnimation.Companion.SD())
        .registerTypeAdapter(SaveParams::class.java, SaveParams.Companion.SD())
        .registerTypeAdapter(FrameCookies::class.java, FrameCookies.FrameCookiesDeSerializer())
        .registerTypeAdapter(SolteRiaCookies::class.java, SolteRiaCookies.Deserializer())
        .create()
}
