/*
 * Holds one styled text item (text, font, box corners, colours, border, shadow, background shape,
 * animation and layer) and moves it between three forms: an Android Parcel, Gson JSON and
 * in-memory copies. The companion factories measure the text with a TextPaint and a StaticLayout,
 * centre the measured box inside the given parent size, and store its corners and line count in
 * the new object. writeToParcel and the Parcel constructor handle the same fields in the same
 * order, ending with layerIndex, pageIndex and uuid. The nested SD adapter leaves most
 * default-valued fields out of the JSON and puts the same defaults back when reading. pageIndex
 * and uuid sit outside the primary constructor, so copy, equals, hashCode and toString do not
 * carry or compare them.
 */
package com.ixlevia.posters.data.style

import app.rtb.constants.AppStrings
import android.graphics.Color
import android.graphics.RectF
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.google.android.gms.common.moduleinstall.strings.StringConstants
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.ai.colorize.constants.ColorizeStringConstants
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.TextMeasurer
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.ParcelableUtils
import app.constants.StringConstants as AppStringConstants
import app.resources.DimenRes
import com.google.gson.annotations.SerializedName as KeyAlias
import java.lang.reflect.Type
import java.util.UUID

/**
 * The primary constructor holds every stored property except pageIndex and uuid. The generated
 * copy() therefore gives a copy a pageIndex of 0 and a fresh random uuid. The hand-written equals,
 * hashCode and toString below replace the generated ones and cover the same constructor
 * properties.
 */
data class StyleText(
    @field:KeyAlias("text") var text: String,
    @field:KeyAlias("font") var fontName: String,
    @field:KeyAlias("fontId") val fontId: Int = -1,
    @field:KeyAlias("font_size") var fontSize: Float,
    @field:KeyAlias("x1") var x1: Float = 0f,
    @field:KeyAlias("y1") var y1: Float = 0f,
    @field:KeyAlias("x2") var x2: Float = 0f,
    @field:KeyAlias("y2") var y2: Float = 0f,
    @field:KeyAlias("angle") var angle: Float = 0f,
    @field:KeyAlias("color") var color: String,
    @field:KeyAlias("colorAlpha") var colorAlpha: Int = 255,
    @field:KeyAlias("path") var path: String = "",
    @field:KeyAlias("alignment") var alignment: String,
    @field:KeyAlias("shapeType") var shapeType: Int = DrawFigureBgHelper.ShapeType.NONE.ordinal,
    @field:KeyAlias("backgroundColor") var backgroundColor: Int = 0,
    @field:KeyAlias("backgroundColorAlpha") var backgroundColorAlpha: Int = 128,
    @field:KeyAlias("letterSpacing") var letterSpacing: Float = 0f,
    @field:KeyAlias("lineSpacing") var lineSpacing: Float = -1f,
    @field:KeyAlias("borderColor") var borderColor: Int = 0,
    @field:KeyAlias("borderColorAlpha") var borderColorAlpha: Int = 255,
    @field:KeyAlias("borderSize") var borderSize: Float = 0f,
    @field:KeyAlias("shadowRadius") var shadowRadius: Int = 0,
    @field:KeyAlias("shadowAlpha") var shadowAlpha: Int = 254,
    @field:KeyAlias("shadowColor") var shadowColor: Int = Color.BLACK,
    @field:KeyAlias("shadowAngle") var shadowAngle: Float = 0f,
    @field:KeyAlias("shadowDistance") var shadowDistance: Float = 0f,
    @field:KeyAlias("isTextWidthFixed") var isTextWidthFixed: Boolean = false,
    @field:KeyAlias("lineCount") var lineCount: Int = 0,
    @field:KeyAlias("maxLineWidthIndex") var maxLineWidthIndex: Int = -1,
    @field:KeyAlias("animation") var animation: Animation? = null,
    @field:KeyAlias("isTextForList") var isTextForList: Boolean = false,
    @field:KeyAlias("isTextCellSelected") var isTextCellSelected: Boolean = false,
    @field:KeyAlias("layerIndex") override var layerIndex: Int = 0
) : StyleItem {

    // This is not a constructor property, so it must be set after construction by the secondary
    // constructors, clone or the JSON adapter; otherwise it stays 0.
    override var pageIndex = 0
    // Each new instance gets a random id unless a caller overwrites it, as the secondary
    // constructors, clone and the JSON adapter do.
    override var uuid: UUID = UUID.randomUUID()
    override val isTouchable = true

    // This overload adds pageIndex and uuid as required arguments and gives alignment a default of
    // "center". buildStyleText reaches it by passing pageIndex and uuid as named arguments.
    constructor(
        text: String,
        fontName: String,
        fontId: Int = -1,
        fontSize: Float,
        x1: Float = 0f,
        y1: Float = 0f,
        x2: Float = 0f,
        y2: Float = 0f,
        angle: Float = 0f,
        color: String,
        colorAlpha: Int = 255,
        path: String = "",
        alignment: String = "center",
        shapeType: Int = DrawFigureBgHelper.ShapeType.NONE.ordinal,
        backgroundColor: Int = 0,
        backgroundColorAlpha: Int = 128,
        letterSpacing: Float = 0f,
        lineSpacing: Float = -1f,
        borderColor: Int = 0,
        borderColorAlpha: Int = 255,
        borderSize: Float = 0f,
        shadowRadius: Int = 0,
        shadowAlpha: Int = 254,
        shadowColor: Int = Color.BLACK,
        shadowAngle: Float = 0f,
        shadowDistance: Float = 0f,
        isTextWidthFixed: Boolean = false,
        lineCount: Int = 0,
        maxLineWidthIndex: Int = -1,
        animation: Animation? = null,
        isTextForList: Boolean = false,
        isTextCellSelected: Boolean = false,
        layerIndex: Int,
        pageIndex: Int,
        uuid: UUID
    ) : this(
        text,
        fontName,
        fontId,
        fontSize,
        x1,
        y1,
        x2,
        y2,
        angle,
        color,
        colorAlpha,
        path,
        alignment,
        shapeType,
        backgroundColor,
        backgroundColorAlpha,
        letterSpacing,
        lineSpacing,
        borderColor,
        borderColorAlpha,
        borderSize,
        shadowRadius,
        shadowAlpha,
        shadowColor,
        shadowAngle,
        shadowDistance,
        isTextWidthFixed,
        lineCount,
        maxLineWidthIndex,
        animation,
        isTextForList,
        isTextCellSelected,
        layerIndex
    ) {
        // These run after the primary constructor has already set the default pageIndex and random
        // uuid, so they overwrite those values.
        this.pageIndex = pageIndex
        this.uuid = uuid
    }

    // Reads values in exactly the order writeToParcel writes them; moving or adding a field on one
    // side without the other shifts every later read. The readString()!! calls throw if a null
    // string was written.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readByte() == 1.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the typed overload is used; a null animation written by writeParcelable
            // comes back as null.
            parcel.readParcelable(Animation::class.java.classLoader, Animation::class.java)
        } else {
            // Before API 33 only the untyped overload exists, and the result type is inferred from
            // the nullable Animation parameter.
            @Suppress("DEPRECATION")
            parcel.readParcelable(
                Animation::class.java.classLoader,
            )
        },
        parcel.readByte() == 1.toByte(),
        parcel.readByte() == 1.toByte(),
        parcel.readInt()
    ) {
        // pageIndex and uuid come after layerIndex because writeToParcel writes them last, outside
        // the primary-constructor fields.
        pageIndex = parcel.readInt()
        // If the uuid cannot be read as a UUID (null, or a non-UUID object on the older path), the
        // item gets a new random id instead.
        uuid = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readSerializable(
                UUID::class.java.classLoader,
                UUID::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            parcel.readSerializable() as? UUID
        }) ?: UUID.randomUUID()
    }

    // Leaves the choice of content flags to the shared ParcelableUtils helper.
    override fun describeContents(): Int {
        return ParcelableUtils.describeContents(this)
    }

    // Write order is a contract with the Parcel constructor: the primary-constructor fields first,
    // in declaration order, then pageIndex, then uuid.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(fontName)
        dest.writeInt(fontId)
        dest.writeFloat(fontSize)
        dest.writeFloat(x1)
        dest.writeFloat(y1)
        dest.writeFloat(x2)
        dest.writeFloat(y2)
        dest.writeFloat(angle)
        dest.writeString(color)
        dest.writeInt(colorAlpha)
        dest.writeString(path)
        dest.writeString(alignment)
        dest.writeInt(shapeType)
        dest.writeInt(backgroundColor)
        dest.writeInt(backgroundColorAlpha)
        dest.writeFloat(letterSpacing)
        dest.writeFloat(lineSpacing)
        dest.writeInt(borderColor)
        dest.writeInt(borderColorAlpha)
        dest.writeFloat(borderSize)
        dest.writeInt(shadowRadius)
        dest.writeInt(shadowAlpha)
        dest.writeInt(shadowColor)
        dest.writeFloat(shadowAngle)
        dest.writeFloat(shadowDistance)
        // Booleans are stored as one byte, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeByte((if (isTextWidthFixed) 1 else 0).toByte())
        dest.writeInt(lineCount)
        dest.writeInt(maxLineWidthIndex)
        // The Animation is written through its own Parcelable implementation; null is allowed.
        dest.writeParcelable(animation, flags)
        dest.writeByte((if (isTextForList) 1 else 0).toByte())
        dest.writeByte((if (isTextCellSelected) 1 else 0).toByte())
        dest.writeInt(layerIndex)
        dest.writeInt(pageIndex)
        // The uuid is written as a Serializable because UUID is not Parcelable; the constructor
        // reads it back the same way.
        dest.writeSerializable(uuid)
    }

    // copy() alone would reset pageIndex to 0 and give a new uuid, so both are copied back from
    // the source. The clone therefore has the same identity as the original, unlike the results of
    // the factory methods.
    override fun clone() = copy().apply { pageIndex = this@StyleText.pageIndex }.apply {  uuid = this@StyleText.uuid}

    // Equality covers every primary-constructor property but not pageIndex or uuid. Two items on
    // different pages, or with different ids, compare equal if their styling and text match.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StyleText) return false

        if (text != other.text) return false
        if (fontName != other.fontName) return false
        if (fontId != other.fontId) return false
        // Floats are compared with compareTo instead of !=. This makes NaN equal to NaN and tells
        // 0f and -0f apart, which keeps equals in line with Float.hashCode in hashCode.
        if (fontSize.compareTo(other.fontSize) != 0) return false
        if (x1.compareTo(other.x1) != 0) return false
        if (y1.compareTo(other.y1) != 0) return false
        if (x2.compareTo(other.x2) != 0) return false
        if (y2.compareTo(other.y2) != 0) return false
        if (angle.compareTo(other.angle) != 0) return false
        if (color != other.color) return false
        if (colorAlpha != other.colorAlpha) return false
        if (path != other.path) return false
        if (alignment != other.alignment) return false
        if (shapeType != other.shapeType) return false
        if (backgroundColor != other.backgroundColor) return false
        if (backgroundColorAlpha != other.backgroundColorAlpha) return false
        if (letterSpacing.compareTo(other.letterSpacing) != 0) return false
        if (lineSpacing.compareTo(other.lineSpacing) != 0) return false
        if (borderColor != other.borderColor) return false
        if (borderColorAlpha != other.borderColorAlpha) return false
        if (borderSize.compareTo(other.borderSize) != 0) return false
        if (shadowRadius != other.shadowRadius) return false
        if (shadowAlpha != other.shadowAlpha) return false
        if (shadowColor != other.shadowColor) return false
        if (shadowAngle.compareTo(other.shadowAngle) != 0) return false
        if (shadowDistance.compareTo(other.shadowDistance) != 0) return false
        if (isTextWidthFixed != other.isTextWidthFixed) return false
        if (lineCount != other.lineCount) return false
        if (maxLineWidthIndex != other.maxLineWidthIndex) return false
        // This delegates to Animation.equals; two nulls are equal.
        if (animation != other.animation) return false
        if (isTextForList != other.isTextForList) return false
        if (isTextCellSelected != other.isTextCellSelected) return false
        if (layerIndex != other.layerIndex) return false

        return true
    }

    // Uses the usual 31-multiplier chain over the same fields equals checks, so objects that are
    // equal get equal hashes. pageIndex and uuid are left out here as well.
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + fontName.hashCode()
        result = 31 * result + fontId
        result = 31 * result + fontSize.hashCode()
        result = 31 * result + x1.hashCode()
        result = 31 * result + y1.hashCode()
        result = 31 * result + x2.hashCode()
        result = 31 * result + y2.hashCode()
        result = 31 * result + angle.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + colorAlpha
        result = 31 * result + path.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + shapeType
        result = 31 * result + backgroundColor
        result = 31 * result + backgroundColorAlpha
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + lineSpacing.hashCode()
        result = 31 * result + borderColor
        result = 31 * result + borderColorAlpha
        result = 31 * result + borderSize.hashCode()
        result = 31 * result + shadowRadius
        result = 31 * result + shadowAlpha
        result = 31 * result + shadowColor
        result = 31 * result + shadowAngle.hashCode()
        result = 31 * result + shadowDistance.hashCode()
        result = 31 * result + isTextWidthFixed.hashCode()
        result = 31 * result + lineCount
        result = 31 * result + maxLineWidthIndex
        // A null animation adds 0 to the hash.
        result = 31 * result + (animation?.hashCode() ?: 0)
        result = 31 * result + isTextForList.hashCode()
        result = 31 * result + isTextCellSelected.hashCode()
        result = 31 * result + layerIndex
        return result
    }

    // Lists the same fields as equals. The separator before angle comes from a shared AppStrings
    // constant and not from a literal, unlike every other separator in the string.
    override fun toString(): String {
        return "StyleText(text=$text, fontName=$fontName, fontId=$fontId, fontSize=$fontSize, x1=$x1, y1=$y1, x2=$x2, y2=$y2${AppStrings.angleSeparator}$angle, color=$color, colorAlpha=$colorAlpha, path=$path, alignment=$alignment, shapeType=$shapeType, backgroundColor=$backgroundColor, backgroundColorAlpha=$backgroundColorAlpha, letterSpacing=$letterSpacing, lineSpacing=$lineSpacing, borderColor=$borderColor, borderColorAlpha=$borderColorAlpha, borderSize=$borderSize, shadowRadius=$shadowRadius, shadowAlpha=$shadowAlpha, shadowColor=$shadowColor, shadowAngle=$shadowAngle, shadowDistance=$shadowDistance, isTextWidthFixed=$isTextWidthFixed, lineCount=$lineCount, maxLineWidthIndex=$maxLineWidthIndex, animation=$animation, isTextForList=$isTextForList, isTextCellSelected=$isTextCellSelected, layerIndex=$layerIndex)"
    }


    companion object {
        /**
         * Used as the text for new items and as the fallback when JSON has no "text" key.
         */
        const val DEFAULT_TEXT = ""
        /**
         * The font name given to items made by createText; buildStyleText turns it into an id
         * through the editor core.
         */
        const val DEFAULT_FONT_NAME = "JustOldFashion"
        const val PRICE_COLUMN_FONT_NAME = "Blogger Sans-Bold.ttf"

        /**
         * -1f is used as a marker for an automatic size. createText uses it for non-list text, the
         * serializer omits a fontSize equal to it, and the deserializer returns it when the size
         * key is missing.
         */
        private val AUTO_FONT_SIZE = -1f

        /**
         * Read from app resources when the companion object is first initialised. The app context
         * from AppCore must already be available the first time any StyleText companion member is
         * used.
         */
        private val DEFAULT_FONT_SIZE =
            AppCore.getAppContext().resources.getDimension(DimenRes.defaultFontSize)

        /**
         * Used for list items by createForList and by createText when isTextForList is true.
         */
        private val LIST_FONT_SIZE =
            AppCore.getAppContext().resources.getDimension(DimenRes.listFontSize)

        fun getDefaultFontSize() = DEFAULT_FONT_SIZE

        fun getListFontSize() = LIST_FONT_SIZE

        fun getAutoFontSize() = AUTO_FONT_SIZE

        @JvmField
        val CREATOR = object : Parcelable.Creator<StyleText> {
            override fun createFromParcel(parcel: Parcel) = StyleText(parcel)

            // Returns an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<StyleText?> = arrayOfNulls(size)
        }

        /**
         * Builds a list-cell item at the list font size. Spacing and line spacing are set to 0f
         * and -1f, isTextForList is true, and maxWidth is passed on so that long text wraps at
         * that width.
         */
        fun createForList(
            text: String,
            parentWidth: Int,
            parentHeight: Int,
            layerIndex: Int,
            pageIndex: Int,
            color: Int,
            maxWidth: Int? = null,
            fontName: String,
            fontId: Int,
            alignment: String,
            isTextCellSelected: Boolean
        ): StyleText {
            val fontSize = getListFontSize()
            // %X prints the ARGB int as unsigned hex without leading zeros. For example,
            // Color.WHITE gives "#FFFFFFFF", while 0x00FF0000 (alpha 0) gives "#FF0000".
            val textColor = String.format("#%X", color)
            return createBasic(
                text,
                fontName,
                fontId,
                fontSize,
                textColor,
                alignment,
                0f,
                -1f,
                parentWidth,
                parentHeight,
                layerIndex,
                pageIndex,
                true,
                maxWidth,
                isTextCellSelected,
            )
        }

        /**
         * Makes an empty item in the default font with no known font id, so buildStyleText
         * resolves the id by name. List items get the list font size and "left"; other items get
         * the auto size marker and "center".
         */
        fun createText(
            parentWidth: Int,
            parentHeight: Int,
            layerIndex: Int,
            pageIndex: Int,
            color: Int = Color.WHITE,
            isTextForList: Boolean = false,
        ): StyleText {
            val fontSize = if (isTextForList) getListFontSize() else getAutoFontSize()
            val textColor = String.format("#%X", color)
            return createBasic(
                DEFAULT_TEXT,
                DEFAULT_FONT_NAME,
                -1,
                fontSize,
                textColor,
                if (isTextForList) "left" else "center",
                0f,
                -1f,
                parentWidth,
                parentHeight,
                layerIndex,
                pageIndex,
                isTextForList
            )
        }

        /**
         * Makes a new item with newText and the source's font, size, colour, alignment, spacing,
         * page and list flag, placed one layer above the source. The angle, border, shadow and
         * background fall back to createBasic's defaults. The box is re-measured and re-centred in
         * the given parent, and the item gets a new uuid.
         */
        fun copyWithText(
            styleText: StyleText,
            newText: String,
            parentWidth: Int,
            parentHeight: Int
        ): StyleText {
            return createBasic(
                newText,
                styleText.fontName,
                styleText.fontId,
                styleText.fontSize,
                styleText.color,
                styleText.alignment,
                styleText.letterSpacing,
                styleText.lineSpacing,
                parentWidth,
                parentHeight,
                styleText.layerIndex + 1,
                styleText.pageIndex,
                styleText.isTextForList,
            )
        }

        /**
         * Fills in the border and shadow defaults before calling buildStyleText: border colour 0,
         * border alpha 255, border size 0f, shadow radius 0, shadow alpha 254, shadow colour
         * black, and 0f for shadow angle and distance. These match the defaults the JSON adapter
         * omits and restores.
         */
        fun createBasic(
            text: String,
            fontName: String,
            fontId: Int,
            fontSize: Float,
            color: String,
            alignment: String,
            letterSpacing: Float,
            lineSpacing: Float,
            parentWidth: Int,
            parentHeight: Int,
            layerIndex: Int,
            pageIndex: Int,
            isTextForList: Boolean = false,
            maxWidth: Int? = null,
            isTextCellSelected: Boolean = false,
        ): StyleText {
            return buildStyleText(
                text,
                fontName,
                fontId,
                fontSize,
                color,
                alignment,
                letterSpacing,
                lineSpacing,
                0,
                255,
                0f,
                0,
                254,
                Color.BLACK,
                0f,
                0f,
                parentWidth,
                parentHeight,
                layerIndex,
                pageIndex,
                isTextForList,
                maxWidth,
                isTextCellSelected,
            )
        }

        /**
         * Builds an item whose box fits the measured text and is centred in the parent. The font
         * id is resolved, the text is measured with that typeface and size, and a StaticLayout is
         * built at the chosen width. The layout's size gives the corners and lineCount; the angle
         * is 0 and there is no background shape.
         */
        fun buildStyleText(
            text: String,
            fontName: String,
            fontId: Int,
            fontSize: Float,
            color: String,
            alignment: String,
            letterSpacing: Float,
            lineSpacing: Float,
            borderColor: Int,
            borderColorAlpha: Int,
            borderSize: Float,
            shadowRadius: Int,
            shadowAlpha: Int,
            shadowColor: Int,
            shadowAngle: Float,
            shadowDistance: Float,
            parentWidth: Int,
            parentHeight: Int,
            layerIndex: Int,
            pageIndex: Int,
            isTextForList: Boolean,
            maxWidth: Int? = null,
            isTextCellSelected: Boolean,
        ): StyleText {
            // A fontId of -1, or an id the editor core does not know, is replaced by the id the
            // editor core returns for fontName. The resolved id is stored in the result.
            var trueFontId = fontId

            if (trueFontId == -1 || AppCore.getEditorCore().getFontById(fontId) == null)
                trueFontId = AppCore.getEditorCore().getFontIdByName(fontName)

            // The paint carries only the size and typeface, so letterSpacing and lineSpacing do
            // not affect the measured box.
            val paint = TextPaint()
            paint.textSize = fontSize
            // If no font matches the resolved id, the paint keeps its default typeface for
            // measuring.
            val style = AppCore.getEditorCore().getFontById(trueFontId)
            if (style != null) {
                paint.typeface = style.typeface
            }
            // The widest line sets the layout width unless maxWidth is smaller. For example, with
            // a 300 px text, maxWidth 200 gives 200 and the text wraps, while maxWidth 400 or null
            // gives 300.
            val textWidth = TextMeasurer.measureMaxLineWidth(text, paint).toInt()

            // calculate the width of the text view
            val width = if (maxWidth != null && maxWidth <= textWidth) {
                maxWidth
            } else {
                textWidth
            }

            // "left" -> ALIGN_NORMAL, "right" -> ALIGN_OPPOSITE, anything else -> ALIGN_CENTER
            val alignmentIndex = when (alignment) {
                "left" -> 0
                "right" -> 1
                else -> 2
            }
            // This relies on the declared order of Layout.Alignment, where index 0 is
            // ALIGN_NORMAL, 1 is ALIGN_OPPOSITE and 2 is ALIGN_CENTER.
            val alignmentType = Layout.Alignment.values()[alignmentIndex]

            // get the size of StaticLayout
            val staticLayout = StaticLayout(
                text,
                paint,
                width,
                alignmentType,
                1f,
                0f,
                false
            )
            // The layout is built with a spacing multiplier of 1 and no extra spacing or padding,
            // so its height is the plain line height times the number of lines at this width.
            val staticLayoutWidth = staticLayout.width.toFloat()
            val staticLayoutHeight = staticLayout.height.toFloat()
            // The box starts at the origin and is then moved so that its centre meets the parent's
            // centre. For example, a 300 by 100 layout in a 1080 by 1920 parent moves by (390,
            // 910), giving corners (390, 910) and (690, 1010).
            val textRect = RectF(0f, 0f, staticLayoutWidth, staticLayoutHeight)
            textRect.offset(
                (parentWidth - textRect.width()) / 2f,
                (parentHeight - textRect.height()) / 2f
            )

            val x1 = textRect.left
            val y1 = textRect.top
            val x2 = textRect.right
            val y2 = textRect.bottom

            val shapeType = DrawFigureBgHelper.ShapeType.NONE.ordinal
            // The wrapped line count at the chosen width is stored, so text made narrower by
            // maxWidth records more lines.
            val lineCount = staticLayout.lineCount

            // The named pageIndex and uuid arguments pick the secondary constructor, so every
            // built item gets a fresh random uuid.
            return StyleText(
                text,
                fontName,
                trueFontId,
                fontSize,
                x1,
                y1,
                x2,
                y2,
                0f,
                color,
                255,
                "",
                alignment,
                shapeType,
                0,
                128,
                letterSpacing,
                lineSpacing,
                borderColor,
                borderColorAlpha,
                borderSize,
                shadowRadius,
                shadowAlpha,
                shadowColor,
                shadowAngle,
                shadowDistance,
                false,
                lineCount,
                -1,
                isTextForList = isTextForList,
                isTextCellSelected = isTextCellSelected,
                layerIndex = layerIndex,
                pageIndex = pageIndex,
                uuid = UUID.randomUUID()
            )
        }

        /**
         * A Gson adapter for both directions. serialize leaves out most values equal to their
         * defaults, and deserialize restores those defaults for missing keys. pageIndex is never
         * written, so deserialized items are on page 0 until a caller sets it.
         */
        class SD : JsonDeserializer<StyleText>, JsonSerializer<StyleText> {

            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): StyleText {
                // Throws if the element is not a JSON object.
                val jsonObject = json.asJsonObject
                // Alignment may be stored as "0", "1" or "2" or as a name. The numeric strings
                // become "left", "right" or "center", and any other string is kept unchanged.
                val alignmentJson = jsonObject["alignment"]?.asString ?: "center"
                val alignment = when (alignmentJson) {
                    "0" -> "left"
                    "1" -> "right"
                    "2" -> "center"
                    else -> alignmentJson
                }
                // The nested animation object is decoded by whatever adapter the Gson context has
                // for Animation.
                val animation = when {
                    jsonObject.has("animation") -> context.deserialize<Animation>(jsonObject["animation"], Animation::class.java)
                    else -> null
                }
                val uuid = when {
                    // An empty uuid string gets a fresh random id. A non-empty string that is not
                    // a valid UUID makes UUID.fromString throw IllegalArgumentException.
                    jsonObject.has("uuid") -> if (jsonObject["uuid"].asString.isNotEmpty()) UUID.fromString(jsonObject["uuid"].asString) else UUID.randomUUID()
                    else -> UUID.randomUUID()
                }
                // Each fallback below is the same value serialize treats as a default, so an
                // omitted key reads back unchanged. The exceptions are fontName, which falls back
                // to an empty string, and text, which falls back to DEFAULT_TEXT.
                return StyleText(
                    jsonObject["text"]?.asString ?: DEFAULT_TEXT,
                    jsonObject["font"]?.asString ?: "",
                    jsonObject["fontId"]?.asInt ?: -1,
                    jsonObject["font_size"]?.asFloat ?: getAutoFontSize(),
                    jsonObject["x1"]?.asFloat ?: 0f,
                    jsonObject["y1"]?.asFloat ?: 0f,
                    jsonObject["x2"]?.asFloat ?: 0f,
                    jsonObject["y2"]?.asFloat ?: 0f,
                    jsonObject["angle"]?.asFloat ?: 0f,
                    jsonObject["color"]?.asString ?: "#fff",
                    jsonObject["colorAlpha"]?.asInt ?: 255,
                    jsonObject["path"]?.asString ?: "",
                    alignment,
                    jsonObject["shapeType"]?.asInt ?: DrawFigureBgHelper.ShapeType.NONE.ordinal,
                    jsonObject["backgroundColor"]?.asInt ?: 0,
                    jsonObject["backgroundColorAlpha"]?.asInt ?: 128,
                    jsonObject["letterSpacing"]?.asFloat ?: 0f,
                    jsonObject["lineSpacing"]?.asFloat ?: -1f,
                    jsonObject["borderColor"]?.asInt ?: Color.TRANSPARENT,
                    jsonObject["borderColorAlpha"]?.asInt ?: 255,
                    jsonObject["borderSize"]?.asFloat ?: 0f,
                    jsonObject["shadowRadius"]?.asInt ?: 0,
                    jsonObject["shadowAlpha"]?.asInt ?: 254,
                    jsonObject["shadowColor"]?.asInt ?: Color.BLACK,
                    jsonObject["shadowAngle"]?.asFloat ?: 0f,
                    jsonObject["shadowDistance"]?.asFloat ?: 0f,
                    jsonObject["isTextWidthFixed"]?.asBoolean ?: false,
                    jsonObject["lineCount"]?.asInt ?: 0,
                    jsonObject["maxLineWidthIndex"]?.asInt ?: -1,
                    animation,
                    jsonObject["isTextForList"]?.asBoolean ?: false,
                    jsonObject["isTextCellSelected"]?.asBoolean ?: false,
                    jsonObject["layerIndex"]?.asInt ?: 0
                ).apply {
                    // The id is set after construction because the primary constructor cannot take
                    // a uuid and assigns a random one.
                    this.uuid = uuid
                }
            }

            /**
             * Writes only values that differ from their defaults. isTextWidthFixed, isTextForList,
             * isTextCellSelected and uuid are always written.
             */
            override fun serialize(
                src: StyleText,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement {
                val jsonObject = JsonObject()
                // An empty text is left out; deserialize then uses DEFAULT_TEXT, which is also
                // empty.
                if (src.text.isNotEmpty()) {
                    jsonObject.addProperty("text", src.text)
                }
                if (src.fontName.isNotEmpty()) {
                    jsonObject.addProperty("font", src.fontName)
                }
                if (src.fontId != -1) {
                    jsonObject.addProperty("fontId", src.fontId)
                }
                // Sizes equal to the auto marker are left out; deserialize restores the marker
                // when the key is missing.
                if (src.fontSize != getAutoFontSize()) {
                    // The key comes from a shared constant. deserialize reads "font_size", so
                    // values round-trip only while the constant holds that name.
                    jsonObject.addProperty(ColorizeStringConstants.fontSizeKey, src.fontSize)
                }
                if (src.x1 != 0f) {
                    jsonObject.addProperty("x1", src.x1)
                }
                if (src.y1 != 0f) {
                    // The key comes from a shared constant, while deserialize reads "y1".
                    jsonObject.addProperty(StringConstants.y1Key, src.y1)
                }
                if (src.x2 != 0f) {
                    jsonObject.addProperty("x2", src.x2)
                }
                if (src.y2 != 0f) {
                    jsonObject.addProperty("y2", src.y2)
                }
                if (src.angle != 0f) {
                    jsonObject.addProperty("angle", src.angle)
                }
                // "#fff" is left out because it is the deserializer's fallback colour. Colours
                // made by the factories look like "#FFFFFFFF", do not match it, and are always
                // written.
                if (src.color.isNotEmpty() && src.color != "#fff") {
                    jsonObject.addProperty("color", src.color)
                }
                if (src.colorAlpha != 255) {
                    jsonObject.addProperty("colorAlpha", src.colorAlpha)
                }
                if (src.path.isNotEmpty()) {
                    jsonObject.addProperty("path", src.path)
                }
                // Only named alignments are written; a numeric alignment read from JSON has
                // already been turned into a name.
                if (src.alignment != "center") {
                    jsonObject.addProperty("alignment", src.alignment)
                }
                if (src.shapeType != DrawFigureBgHelper.ShapeType.NONE.ordinal) {
                    jsonObject.addProperty("shapeType", src.shapeType)
                }
                if (src.backgroundColor != 0) {
                    jsonObject.addProperty("backgroundColor", src.backgroundColor)
                }
                if (src.backgroundColorAlpha != 128) {
                    jsonObject.addProperty("backgroundColorAlpha", src.backgroundColorAlpha)
                }
                if (src.letterSpacing != 0f) {
                    jsonObject.addProperty("letterSpacing", src.letterSpacing)
                }
                if (src.lineSpacing != -1f) {
                    jsonObject.addProperty("lineSpacing", src.lineSpacing)
                }
                if (src.borderColor != 0) {
                    jsonObject.addProperty("borderColor", src.borderColor)
                }
                if (src.borderColorAlpha != 255) {
                    jsonObject.addProperty("borderColorAlpha", src.borderColorAlpha)
                }
                if (src.borderSize != 0f) {
                    jsonObject.addProperty("borderSize", src.borderSize)
                }
                if (src.shadowRadius != 0) {
                    jsonObject.addProperty("shadowRadius", src.shadowRadius)
                }
                if (src.shadowAlpha != 254) {
                    jsonObject.addProperty("shadowAlpha", src.shadowAlpha)
                }
                if (src.shadowColor != Color.BLACK) {
                    jsonObject.addProperty("shadowColor", src.shadowColor)
                }
                if (src.shadowAngle != 0f) {
                    jsonObject.addProperty("shadowAngle", src.shadowAngle)
                }
                if (src.shadowDistance != 0f) {
                    // The key comes from a shared constant, while deserialize reads
                    // "shadowDistance".
                    jsonObject.addProperty(AppStringConstants.SHADOW_DISTANCE_KEY, src.shadowDistance)
                }
                // This flag is always written, even when false.
                jsonObject.addProperty("isTextWidthFixed", src.isTextWidthFixed)
                if (src.lineCount != 0) {
                    jsonObject.addProperty("lineCount", src.lineCount)
                }
                if (src.maxLineWidthIndex != -1) {
                    jsonObject.addProperty("maxLineWidthIndex", src.maxLineWidthIndex)
                }
                if (src.layerIndex != 0) {
                    jsonObject.addProperty("layerIndex", src.layerIndex)
                }
                // The animation is handed to the Gson context so the adapter registered for
                // Animation writes it.
                if (src.animation != null) {
                    jsonObject.add("animation", context.serialize(src.animation))
                }
                jsonObject.addProperty("isTextForList", src.isTextForList)
                jsonObject.addProperty("isTextCellSelected", src.isTextCellSelected)
                // The uuid is always written as its standard string form, which deserialize parses
                // back with UUID.fromString.
                jsonObject.addProperty("uuid", src.uuid.toString())
                return jsonObject
            }
        }
    }
}
