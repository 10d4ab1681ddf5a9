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
    val gson: Gson = GsonBuilder().g()
        .d(Operation::class.java, Operation.DeSerializer())
        .d(MaskCookies::class.java, MaskCookies.DeSerializer())
        .d(ZoomState::class.java, ZoomState.DeSerializer())
        .d(DrawFigureBgHelper.ShapeType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.ShapeType::class.java, "stName", DrawFigureBgHelper.ShapeType.NONE))
        .d(DrawFigureBgHelper.DrawType::class.java,
            GenericEnumAdapter(DrawFigureBgHelper.DrawType::class.java, "dtName", DrawFigureBgHelper.DrawType.COLOR))
        .d(MaskAlgorithmCookie::class.java, MaskAlgorithmCookie.DeSerializer())
        .d(ColorSplashPath::class.java, ColorSplashPathDeSerializer())
        .d(TextPathDetails.TextPathCookie::class.java, TextPathDetails.TextPathDeSerializer())
        .d(Uri::class.java, UriDeSerializer())
        .d(PaintPath.PathPoint::class.java, GsonInterfaceAdapter<PaintPath.PathPoint>())
        .d(FigureViewComponent.FigureType::class.java,
            GenericEnumAdapter(FigureViewComponent.FigureType::class.java, "ftName", FigureViewComponent.FigureType.LINE))
        .d(TextEditorMagicTemplate.MultiColorType::class.java,
            TextEditorMagicTemplate.MultiColorTypeAdapter<TextEditorMagicTemplate.MultiColorType>())
        .d(ArtTextCookies::class.java, ArtTextCookies.Companion.DeSerializer())
        .d(ShapeCookie::class.java, ShapeCookie.DeSerializer())
        .d(TextCookie::class.java, TextCookie.StyleSerializer())
        .d(Style::class.java, Style.Companion.SD())
        .d(StyleFile::class.java, StyleFile.Companion.SD())
        .d(StyleText::class.java, StyleText.Companion.SD())
        .d(StylePage::class.java, StylePage.Companion.SD())
        .d(StyleWatermark::class.java, StyleWatermark.Companion.SD())
        .d(StyleBackground::class.java, StyleBackground.Companion.SD())
        .d(Animation::class.java, Animation.Companion.SD())
        .d(PhotoAnimation::class.java, PhotoAnimation.Companion.SD())
        .d(SaveParams::class.java, SaveParams.Companion.SD())
        .d(FrameCookies::class.java, FrameCookies.FrameCookiesDeSerializer())
        .d(SolteRiaCookies::class.java, SolteRiaCookies.Deserializer())
        .create()
}
