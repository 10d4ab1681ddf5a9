/*
 * Holds the position, size, rotation, font, colors, background shape, border and shadow settings
 * of one text item, along with its page size, identifier, animation and interval, on top of the
 * text, color, angle, alignment and spacing values kept by BaseTextCookie. The Parcel constructor
 * and writeToParcel form one serialization format, so their field order must stay identical, and
 * CREATOR sends unparcelling through that constructor. equals and hashCode cover the same set of
 * fields and leave out uuid and textRatio, so two items with different identifiers can still be
 * equal. cloneObject builds a new instance from the current values, identifier included.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import timeline.Cookie
import com.ixlevia.clipstudio.data.Interval
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.posters.ui.animation.Animation
import java.util.UUID

/**
 * The class is open, but equals compares runtime classes, so a subclass instance is never equal to
 * a plain TextCookie even when every value matches. When not given, maxLineWidthIndex defaults to
 * -1 and textRatio to 0f.
 */
open class TextCookie(
    text: String,
    var textLeft: Double,
    var textTop: Double,
    var textWidth: Double,
    var textHeight: Double,
    angle: Float,
    var textSize: Double,
    var fontId: Int,
    var linesCount: Int,
    lineSpacing: Float,
    letterSpacing: Float,
    textColor: Int,
    textColorAlpha: Int,
    alignment: Int,
    var shapeType: Int,
    var backgroundColor: Int,
    var backgroundColorAlpha: Int,
    var borderColor: Int,
    var borderColorAlpha: Int,
    var borderSize: Float,
    var shadowRadius: Int,
    var shadowAlpha: Int,
    var shadowColor: Int,
    var shadowAngle: Float,
    var shadowDistance: Float,
    var pageWidth: Int,
    var pageHeight: Int,
    var uuid: UUID,
    var isTextWidthFixed: Boolean = false,
    var textRatio: Float = 0f,
    var maxLineWidthIndex: Int = -1,
    override var animation: Animation? = null,
    override var interval: Interval? = null,
    var isTextForList: Boolean = false,
    var isTextCellSelected: Boolean = false,
) : BaseTextCookie(text, textColor, textColorAlpha, angle, alignment, letterSpacing, lineSpacing), Cookie,
    CloneableCookie {

    // Backed by the same value as uuid
    override var uniqueId: UUID
        get() = uuid
        set(uniqueId) {
            // Writing uniqueId replaces uuid, which is the value writeToParcel stores and
            // cloneObject copies.
            uuid = uniqueId
        }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * made to the other, or every later value is read from the wrong position. A null text string
     * fails with a NullPointerException, and a missing uuid fails the cast. Each Boolean is one
     * byte, and only 1 counts as true.
     */
    constructor(src: Parcel) : this(
        text = src.readString()!!,
        textLeft = src.readDouble(),
        textTop = src.readDouble(),
        textWidth = src.readDouble(),
        textHeight = src.readDouble(),
        angle = src.readFloat(),
        textSize = src.readDouble(),
        fontId = src.readInt(),
        linesCount = src.readInt(),
        lineSpacing = src.readFloat(),
        letterSpacing = src.readFloat(),
        textColor = src.readInt(),
        textColorAlpha = src.readInt(),
        alignment = src.readInt(),
        shapeType = src.readInt(),
        backgroundColor = src.readInt(),
        backgroundColorAlpha = src.readInt(),
        borderColor = src.readInt(),
        borderColorAlpha = src.readInt(),
        borderSize = src.readFloat(),
        shadowRadius = src.readInt(),
        shadowAlpha = src.readInt(),
        shadowColor = src.readInt(),
        shadowAngle = src.readFloat(),
        shadowDistance = src.readFloat(),
        pageWidth = src.readInt(),
        pageHeight = src.readInt(),
        uuid = src.readSerializable() as UUID,
        isTextWidthFixed = src.readByte() == 1.toByte(),
        textRatio = src.readFloat(),
        maxLineWidthIndex = src.readInt(),
        animation = src.readParcelable(Animation::class.java.classLoader),
        interval = src.readParcelable(Interval::class.java.classLoader),
        isTextForList = src.readByte() == 1.toByte(),
        isTextCellSelected = src.readByte() == 1.toByte()
    )

    /**
     * Checks every layout, style and state field except uuid and textRatio, so a copy given a new
     * uuid, or one that differs only in textRatio, still counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TextCookie

        if (textLeft != other.textLeft) return false
        if (textTop != other.textTop) return false
        if (textWidth != other.textWidth) return false
        if (textHeight != other.textHeight) return false
        if (angle != other.angle) return false
        if (textSize != other.textSize) return false
        if (fontId != other.fontId) return false
        if (linesCount != other.linesCount) return false
        if (lineSpacing != other.lineSpacing) return false
        if (letterSpacing != other.letterSpacing) return false
        if (textColor != other.textColor) return false
        if (textColorAlpha != other.textColorAlpha) return false
        if (alignment != other.alignment) return false
        if (shapeType != other.shapeType) return false
        if (backgroundColor != other.backgroundColor) return false
        if (backgroundColorAlpha != other.backgroundColorAlpha) return false
        if (borderColor != other.borderColor) return false
        if (borderColorAlpha != other.borderColorAlpha) return false
        if (borderSize != other.borderSize) return false
        if (shadowRadius != other.shadowRadius) return false
        if (shadowAlpha != other.shadowAlpha) return false
        if (shadowColor != other.shadowColor) return false
        if (shadowAngle != other.shadowAngle) return false
        if (shadowDistance != other.shadowDistance) return false
        if (pageWidth != other.pageWidth) return false
        if (pageHeight != other.pageHeight) return false
        if (isTextWidthFixed != other.isTextWidthFixed) return false
        if (maxLineWidthIndex != other.maxLineWidthIndex) return false
        if (animation != other.animation) return false
        if (text != other.text) return false
        if (interval != other.interval) return false
        if (isTextForList != other.isTextForList) return false
        if (isTextCellSelected != other.isTextCellSelected) return false

        return true
    }

    /**
     * Combines the same fields that equals checks, in the same order, using the multiply-by-31
     * step, so equal cookies get equal hashes. Int fields are added directly, and a null animation
     * or interval adds 0. For example, if textLeft.hashCode() is h, adding textTop gives 31 * h +
     * textTop.hashCode(). Overflow wraps around in Int arithmetic.
     */
    override fun hashCode(): Int {
        var result = textLeft.hashCode()
        result = 31 * result + textTop.hashCode()
        result = 31 * result + textWidth.hashCode()
        result = 31 * result + textHeight.hashCode()
        result = 31 * result + angle.hashCode()
        result = 31 * result + textSize.hashCode()
        result = 31 * result + fontId
        result = 31 * result + linesCount
        result = 31 * result + lineSpacing.hashCode()
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + textColor
        result = 31 * result + textColorAlpha
        result = 31 * result + alignment
        result = 31 * result + shapeType
        result = 31 * result + backgroundColor
        result = 31 * result + backgroundColorAlpha
        result = 31 * result + borderColor
        result = 31 * result + borderColorAlpha
        result = 31 * result + borderSize.hashCode()
        result = 31 * result + shadowRadius
        result = 31 * result + shadowAlpha
        result = 31 * result + shadowColor
        result = 31 * result + shadowAngle.hashCode()
        result = 31 * result + shadowDistance.hashCode()
        result = 31 * result + pageWidth
        result = 31 * result + pageHeight
        result = 31 * result + isTextWidthFixed.hashCode()
        result = 31 * result + maxLineWidthIndex
        result = 31 * result + (animation?.hashCode() ?: 0)
        result = 31 * result + text.hashCode()
        result = 31 * result + (interval?.hashCode() ?: 0)
        result = 31 * result + isTextForList.hashCode()
        result = 31 * result + isTextCellSelected.hashCode()
        return result
    }

    /**
     * Writes the format the Parcel constructor reads: uuid as a Serializable, each Boolean as byte
     * 1 or 0, and animation and interval as nullable Parcelables. flags is passed on to those
     * nested Parcelables.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeDouble(textLeft)
        dest.writeDouble(textTop)
        dest.writeDouble(textWidth)
        dest.writeDouble(textHeight)
        dest.writeFloat(angle)
        dest.writeDouble(textSize)
        dest.writeInt(fontId)
        dest.writeInt(linesCount)
        dest.writeFloat(lineSpacing)
        dest.writeFloat(letterSpacing)
        dest.writeInt(textColor)
        dest.writeInt(textColorAlpha)
        dest.writeInt(alignment)
        dest.writeInt(shapeType)
        dest.writeInt(backgroundColor)
        dest.writeInt(backgroundColorAlpha)
        dest.writeInt(borderColor)
        dest.writeInt(borderColorAlpha)
        dest.writeFloat(borderSize)
        dest.writeInt(shadowRadius)
        dest.writeInt(shadowAlpha)
        dest.writeInt(shadowColor)
        dest.writeFloat(shadowAngle)
        dest.writeFloat(shadowDistance)
        dest.writeInt(pageWidth)
        dest.writeInt(pageHeight)
        // Written through Java serialization, which matches the readSerializable cast in the
        // Parcel constructor.
        dest.writeSerializable(uuid)
        dest.writeByte(if (isTextWidthFixed) 1 else 0)
        dest.writeFloat(textRatio)
        dest.writeInt(maxLineWidthIndex)
        // writeParcelable accepts null, so an absent animation or interval comes back as null.
        dest.writeParcelable(animation, flags)
        dest.writeParcelable(interval, flags)
        dest.writeByte(if (isTextForList) 1 else 0)
        dest.writeByte(if (isTextCellSelected) 1 else 0)
    }

    /**
     * Passes every constructor argument from the current values, so the clone keeps the same uuid
     * and is equal to this instance. animation and interval are handed over as the same
     * references, not copies, so a change made inside either one shows in both cookies.
     */
    override fun cloneObject(): TextCookie {
        return TextCookie(
            text,
            textLeft,
            textTop,
            textWidth,
            textHeight,
            angle,
            textSize,
            fontId,
            linesCount,
            lineSpacing,
            letterSpacing,
            textColor,
            textColorAlpha,
            alignment,
            shapeType,
            backgroundColor,
            backgroundColorAlpha,
            borderColor,
            borderColorAlpha,
            borderSize,
            shadowRadius,
            shadowAlpha,
            shadowColor,
            shadowAngle,
            shadowDistance,
            pageWidth,
            pageHeight,
            uuid,
            isTextWidthFixed,
            textRatio,
            maxLineWidthIndex,
            animation,
            interval,
            isTextForList,
            isTextCellSelected
        )
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<TextCookie> = object : Parcelable.Creator<TextCookie> {
            override fun createFromParcel(source: Parcel): TextCookie {
                return TextCookie(source)
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<TextCookie?> {
                return arrayOfNulls(size)
            }
        }
    }
}
